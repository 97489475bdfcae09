/*
 * Carries a snapshot of one connection pool's settings and counters as a mutable bean with a
 * public no-argument constructor and one private field per property. Every setter stores its
 * argument unchanged and every getter returns the stored field, so the class does no validation,
 * conversion or arithmetic of its own. Fields that are never set keep Java defaults: 0 for int,
 * false for boolean, and null for String and the list. Boolean properties use get rather than is
 * accessors, and field names start with a capital, so standard bean introspection takes property
 * names from the accessor names, not the field names.
 */
package com.zalmevel.check.agent.runtime.bean;

import java.util.List;

/**
 * Holds no static state, so each instance stands alone and nothing written to one is seen by
 * another.
 */
public class DruidPool {

	/**
	 * Holds an int identifier that defaults to 0 when never set, so 0 cannot be told apart from an
	 * unset value.
	 */
	private int Identity;
    private String Name;
    private String DbType;
    private String DriverClassName;
    /**
     * The accessors are named setURL and getURL, so standard introspection keeps the property name
     * as URL: a name whose first two letters are capitals is not lower-cased.
     */
    private String URL;
    private String UserName;
    /**
     * Holds whatever list reference the setter receives, so later changes the caller makes to that
     * list show through the getter, and null stays null.
     */
    private List<String> FilterClassNames;
    private int WaitThreadCount;
    private int NotEmptyWaitCount;
    /**
     * Typed int like the other count and time fields, so a value above Integer.MAX_VALUE
     * (2147483647) must be narrowed by the caller before it is passed in, because the setter
     * cannot take a long.
     */
    private int NotEmptyWaitMillis;
    private int PoolingCount;
    private int PoolingPeak;
    /**
     * Peak times are kept as String, not as a time type, so their format is whatever the caller
     * writes; nothing here parses or checks it.
     */
    private String PoolingPeakTime;
    private int ActiveCount;
    private int ActivePeak;
    private String ActivePeakTime;
    private int InitialSize;
    private int MinIdle;
    private int MaxActive;
    /**
     * Timeout fields carry no unit and no range check, so zero or negative values are stored as
     * given.
     */
    private int QueryTimeout;
    private int TransactionQueryTimeout;
    private int LoginTimeout;
    private String ValidConnectionCheckerClassName;
    private String ExceptionSorterClassName;
    /**
     * These flags read as false until a setter is called, so an unset flag looks the same as one
     * deliberately set to false.
     */
    private boolean TestOnBorrow;
    private boolean TestOnReturn;
    private boolean TestWhileIdle;
    private boolean DefaultAutoCommit;
    /**
     * DefaultReadOnly and DefaultTransactionIsolation are Strings while DefaultAutoCommit is a
     * boolean, so these two can be null, which a reader must handle where the boolean cannot be.
     */
    private String DefaultReadOnly;
    private String DefaultTransactionIsolation;
    /**
     * The counters from here on are independent ints: no method checks that close counts stay at
     * or below connect counts, or that cache hits plus misses equal accesses.
     */
    private int LogicConnectCount;
    private int LogicCloseCount;
    private int LogicConnectErrorCount;
    private int PhysicalConnectCount;
    private int PhysicalCloseCount;
    private int PhysicalConnectErrorCount;
    private int ExecuteCount;
    private int ErrorCount;
    private int CommitCount;
    private int RollbackCount;
    private int PSCacheAccessCount;
    private int PSCacheHitCount;
    private int PSCacheMissCount;
    private int StartTransactionCount;
    private boolean RemoveAbandoned;
    private int ClobOpenCount;
    private int BlobOpenCount;
    private int KeepAliveCheckCount;
    private boolean KeepAlive;
    private boolean FailFast;
    /**
     * MaxWait and MaxWaitThreadCount are stored side by side with no check between them or against
     * WaitThreadCount.
     */
    private int MaxWait;
    private int MaxWaitThreadCount;
    private boolean PoolPreparedStatements;
    private int MaxPoolPreparedStatementPerConnectionSize;
    /**
     * Min and max evictable idle times are stored independently; nothing keeps the minimum at or
     * below the maximum, and both cap at 2147483647.
     */
    private int MinEvictableIdleTimeMillis;
    private int MaxEvictableIdleTimeMillis;
    private boolean LogDifferentThread;
    private int RecycleErrorCount;
    private int PreparedStatementOpenCount;
    private int PreparedStatementClosedCount;
    private boolean UseUnfairLock;
    private boolean InitGlobalVariants;
    private boolean InitVariants;

    /**
     * Leaves every field at its default, so a caller builds an instance with this constructor and
     * then the setters in any order; no setter depends on another having run first.
     */
    public DruidPool() {
    }

    /**
     * Setters return void rather than this, so calls cannot be chained; each one overwrites the
     * previous value with no check.
     */
    public void setIdentity(int Identity) {
        this.Identity = Identity;
    }

    public int getIdentity() {
        return this.Identity;
    }
    
    public void setName(String Name) {
        this.Name = Name;
    }

    public String getName() {
        return this.Name;
    }

    public void setDbType(String DbType) {
        this.DbType = DbType;
    }

    public String getDbType() {
        return this.DbType;
    }

    public void setDriverClassName(String DriverClassName) {
        this.DriverClassName = DriverClassName;
    }

    public String getDriverClassName() {
        return this.DriverClassName;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getURL() {
        return this.URL;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public String getUserName() {
        return this.UserName;
    }

    /**
     * Stores the reference itself, not a copy; passing null clears the filter list.
     */
    public void setFilterClassNames(List<String> FilterClassNames) {
        this.FilterClassNames = FilterClassNames;
    }

    /**
     * Returns the stored reference, so a caller that adds to the result changes this bean's list
     * too, and the result is null until a list has been set.
     */
    public List<String> getFilterClassNames() {
        return this.FilterClassNames;
    }

    public void setWaitThreadCount(int WaitThreadCount) {
        this.WaitThreadCount = WaitThreadCount;
    }

    public int getWaitThreadCount() {
        return this.WaitThreadCount;
    }

    public void setNotEmptyWaitCount(int NotEmptyWaitCount) {
        this.NotEmptyWaitCount = NotEmptyWaitCount;
    }

    public int getNotEmptyWaitCount() {
        return this.NotEmptyWaitCount;
    }

    public void setNotEmptyWaitMillis(int NotEmptyWaitMillis) {
        this.NotEmptyWaitMillis = NotEmptyWaitMillis;
    }

    public int getNotEmptyWaitMillis() {
        return this.NotEmptyWaitMillis;
    }

    public void setPoolingCount(int PoolingCount) {
        this.PoolingCount = PoolingCount;
    }

    public int getPoolingCount() {
        return this.PoolingCount;
    }

    public void setPoolingPeak(int PoolingPeak) {
        this.PoolingPeak = PoolingPeak;
    }

    public int getPoolingPeak() {
        return this.PoolingPeak;
    }

    public void setPoolingPeakTime(String PoolingPeakTime) {
        this.PoolingPeakTime = PoolingPeakTime;
    }

    public String getPoolingPeakTime() {
        return this.PoolingPeakTime;
    }

    public void setActiveCount(int ActiveCount) {
        this.ActiveCount = ActiveCount;
    }

    public int getActiveCount() {
        return this.ActiveCount;
    }

    public void setActivePeak(int ActivePeak) {
        this.ActivePeak = ActivePeak;
    }

    public int getActivePeak() {
        return this.ActivePeak;
    }

    public void setActivePeakTime(String ActivePeakTime) {
        this.ActivePeakTime = ActivePeakTime;
    }

    public String getActivePeakTime() {
        return this.ActivePeakTime;
    }

    public void setInitialSize(int InitialSize) {
        this.InitialSize = InitialSize;
    }

    public int getInitialSize() {
        return this.InitialSize;
    }

    public void setMinIdle(int MinIdle) {
        this.MinIdle = MinIdle;
    }

    public int getMinIdle() {
        return this.MinIdle;
    }

    public void setMaxActive(int MaxActive) {
        this.MaxActive = MaxActive;
    }

    public int getMaxActive() {
        return this.MaxActive;
    }

    public void setQueryTimeout(int QueryTimeout) {
        this.QueryTimeout = QueryTimeout;
    }

    public int getQueryTimeout() {
        return this.QueryTimeout;
    }

    public void setTransactionQueryTimeout(int TransactionQueryTimeout) {
        this.TransactionQueryTimeout = TransactionQueryTimeout;
    }

    public int getTransactionQueryTimeout() {
        return this.TransactionQueryTimeout;
    }

    public void setLoginTimeout(int LoginTimeout) {
        this.LoginTimeout = LoginTimeout;
    }

    public int getLoginTimeout() {
        return this.LoginTimeout;
    }

    public void setValidConnectionCheckerClassName(String ValidConnectionCheckerClassName) {
        this.ValidConnectionCheckerClassName = ValidConnectionCheckerClassName;
    }

    public String getValidConnectionCheckerClassName() {
        return this.ValidConnectionCheckerClassName;
    }

    public void setExceptionSorterClassName(String ExceptionSorterClassName) {
        this.ExceptionSorterClassName = ExceptionSorterClassName;
    }

    public String getExceptionSorterClassName() {
        return this.ExceptionSorterClassName;
    }

    public void setTestOnBorrow(boolean TestOnBorrow) {
        this.TestOnBorrow = TestOnBorrow;
    }

    /**
     * Boolean getters use the get prefix, which standard bean introspection accepts for a
     * primitive boolean, so the property is read as testOnBorrow with a lower-case first letter
     * while the field keeps its capital.
     */
    public boolean getTestOnBorrow() {
        return this.TestOnBorrow;
    }

    public void setTestOnReturn(boolean TestOnReturn) {
        this.TestOnReturn = TestOnReturn;
    }

    public boolean getTestOnReturn() {
        return this.TestOnReturn;
    }

    public void setTestWhileIdle(boolean TestWhileIdle) {
        this.TestWhileIdle = TestWhileIdle;
    }

    public boolean getTestWhileIdle() {
        return this.TestWhileIdle;
    }

    public void setDefaultAutoCommit(boolean DefaultAutoCommit) {
        this.DefaultAutoCommit = DefaultAutoCommit;
    }

    public boolean getDefaultAutoCommit() {
        return this.DefaultAutoCommit;
    }

    /**
     * Takes a String, so any text, including null, is kept; nothing here maps it to a boolean.
     */
    public void setDefaultReadOnly(String DefaultReadOnly) {
        this.DefaultReadOnly = DefaultReadOnly;
    }

    public String getDefaultReadOnly() {
        return this.DefaultReadOnly;
    }

    public void setDefaultTransactionIsolation(String DefaultTransactionIsolation) {
        this.DefaultTransactionIsolation = DefaultTransactionIsolation;
    }

    public String getDefaultTransactionIsolation() {
        return this.DefaultTransactionIsolation;
    }
    
    public void setLogicConnectCount(int LogicConnectCount) {
        this.LogicConnectCount = LogicConnectCount;
    }

    public int getLogicConnectCount() {
        return this.LogicConnectCount;
    }

    public void setLogicCloseCount(int LogicCloseCount) {
        this.LogicCloseCount = LogicCloseCount;
    }

    public int getLogicCloseCount() {
        return this.LogicCloseCount;
    }

    public void setLogicConnectErrorCount(int LogicConnectErrorCount) {
        this.LogicConnectErrorCount = LogicConnectErrorCount;
    }

    public int getLogicConnectErrorCount() {
        return this.LogicConnectErrorCount;
    }

    public void setPhysicalConnectCount(int PhysicalConnectCount) {
        this.PhysicalConnectCount = PhysicalConnectCount;
    }

    public int getPhysicalConnectCount() {
        return this.PhysicalConnectCount;
    }

    public void setPhysicalCloseCount(int PhysicalCloseCount) {
        this.PhysicalCloseCount = PhysicalCloseCount;
    }

    public int getPhysicalCloseCount() {
        return this.PhysicalCloseCount;
    }

    public void setPhysicalConnectErrorCount(int PhysicalConnectErrorCount) {
        this.PhysicalConnectErrorCount = PhysicalConnectErrorCount;
    }

    public int getPhysicalConnectErrorCount() {
        return this.PhysicalConnectErrorCount;
    }

    public void setExecuteCount(int ExecuteCount) {
        this.ExecuteCount = ExecuteCount;
    }

    public int getExecuteCount() {
        return this.ExecuteCount;
    }

    public void setErrorCount(int ErrorCount) {
        this.ErrorCount = ErrorCount;
    }

    public int getErrorCount() {
        return this.ErrorCount;
    }

    public void setCommitCount(int CommitCount) {
        this.CommitCount = CommitCount;
    }

    public int getCommitCount() {
        return this.CommitCount;
    }

    public void setRollbackCount(int RollbackCount) {
        this.RollbackCount = RollbackCount;
    }

    public int getRollbackCount() {
        return this.RollbackCount;
    }

    /**
     * The three cache counters are set through separate setters, so access 10, hit 7 and miss 3 is
     * stored exactly as readily as access 10, hit 7 and miss 7.
     */
    public void setPSCacheAccessCount(int PSCacheAccessCount) {
        this.PSCacheAccessCount = PSCacheAccessCount;
    }

    public int getPSCacheAccessCount() {
        return this.PSCacheAccessCount;
    }

    public void setPSCacheHitCount(int PSCacheHitCount) {
        this.PSCacheHitCount = PSCacheHitCount;
    }

    public int getPSCacheHitCount() {
        return this.PSCacheHitCount;
    }

    public void setPSCacheMissCount(int PSCacheMissCount) {
        this.PSCacheMissCount = PSCacheMissCount;
    }

    public int getPSCacheMissCount() {
        return this.PSCacheMissCount;
    }

    public void setStartTransactionCount(int StartTransactionCount) {
        this.StartTransactionCount = StartTransactionCount;
    }

    public int getStartTransactionCount() {
        return this.StartTransactionCount;
    }

    public void setRemoveAbandoned(boolean RemoveAbandoned) {
        this.RemoveAbandoned = RemoveAbandoned;
    }

    public boolean getRemoveAbandoned() {
        return this.RemoveAbandoned;
    }

    public void setClobOpenCount(int ClobOpenCount) {
        this.ClobOpenCount = ClobOpenCount;
    }

    public int getClobOpenCount() {
        return this.ClobOpenCount;
    }

    public void setBlobOpenCount(int BlobOpenCount) {
        this.BlobOpenCount = BlobOpenCount;
    }

    public int getBlobOpenCount() {
        return this.BlobOpenCount;
    }

    public void setKeepAliveCheckCount(int KeepAliveCheckCount) {
        this.KeepAliveCheckCount = KeepAliveCheckCount;
    }

    public int getKeepAliveCheckCount() {
        return this.KeepAliveCheckCount;
    }

    public void setKeepAlive(boolean KeepAlive) {
        this.KeepAlive = KeepAlive;
    }

    public boolean getKeepAlive() {
        return this.KeepAlive;
    }

    public void setFailFast(boolean FailFast) {
        this.FailFast = FailFast;
    }

    public boolean getFailFast() {
        return this.FailFast;
    }

    /**
     * Stored as an int with no range check; a negative value is kept as given.
     */
    public void setMaxWait(int MaxWait) {
        this.MaxWait = MaxWait;
    }

    public int getMaxWait() {
        return this.MaxWait;
    }

    public void setMaxWaitThreadCount(int MaxWaitThreadCount) {
        this.MaxWaitThreadCount = MaxWaitThreadCount;
    }

    public int getMaxWaitThreadCount() {
        return this.MaxWaitThreadCount;
    }

    public void setPoolPreparedStatements(boolean PoolPreparedStatements) {
        this.PoolPreparedStatements = PoolPreparedStatements;
    }

    public boolean getPoolPreparedStatements() {
        return this.PoolPreparedStatements;
    }

    /**
     * Stored as given even when PoolPreparedStatements is false, since the two setters never
     * consult each other.
     */
    public void setMaxPoolPreparedStatementPerConnectionSize(int MaxPoolPreparedStatementPerConnectionSize) {
        this.MaxPoolPreparedStatementPerConnectionSize = MaxPoolPreparedStatementPerConnectionSize;
    }

    public int getMaxPoolPreparedStatementPerConnectionSize() {
        return this.MaxPoolPreparedStatementPerConnectionSize;
    }

    public void setMinEvictableIdleTimeMillis(int MinEvictableIdleTimeMillis) {
        this.MinEvictableIdleTimeMillis = MinEvictableIdleTimeMillis;
    }

    public int getMinEvictableIdleTimeMillis() {
        return this.MinEvictableIdleTimeMillis;
    }

    public void setMaxEvictableIdleTimeMillis(int MaxEvictableIdleTimeMillis) {
        this.MaxEvictableIdleTimeMillis = MaxEvictableIdleTimeMillis;
    }

    public int getMaxEvictableIdleTimeMillis() {
        return this.MaxEvictableIdleTimeMillis;
    }

    public void setLogDifferentThread(boolean LogDifferentThread) {
        this.LogDifferentThread = LogDifferentThread;
    }

    public boolean getLogDifferentThread() {
        return this.LogDifferentThread;
    }

    public void setRecycleErrorCount(int RecycleErrorCount) {
        this.RecycleErrorCount = RecycleErrorCount;
    }

    public int getRecycleErrorCount() {
        return this.RecycleErrorCount;
    }

    public void setPreparedStatementOpenCount(int PreparedStatementOpenCount) {
        this.PreparedStatementOpenCount = PreparedStatementOpenCount;
    }

    public int getPreparedStatementOpenCount() {
        return this.PreparedStatementOpenCount;
    }

    public void setPreparedStatementClosedCount(int PreparedStatementClosedCount) {
        this.PreparedStatementClosedCount = PreparedStatementClosedCount;
    }

    public int getPreparedStatementClosedCount() {
        return this.PreparedStatementClosedCount;
    }

    public void setUseUnfairLock(boolean UseUnfairLock) {
        this.UseUnfairLock = UseUnfairLock;
    }

    public boolean getUseUnfairLock() {
        return this.UseUnfairLock;
    }

    /**
     * InitGlobalVariants and InitVariants are separate flags; setting one leaves the other
     * unchanged.
     */
    public void setInitGlobalVariants(boolean InitGlobalVariants) {
        this.InitGlobalVariants = InitGlobalVariants;
    }

    public boolean getInitGlobalVariants() {
        return this.InitGlobalVariants;
    }

    public void setInitVariants(boolean InitVariants) {
        this.InitVariants = InitVariants;
    }

    /**
     * Like the other getters it reads the field directly, so a call before setInitVariants returns
     * false.
     */
    public boolean getInitVariants() {
        return this.InitVariants;
    }
    
}
