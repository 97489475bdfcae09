/*
 * Attaches the agent with a temporary directory as appLogPath and checks what its monitors write
 * there: the default config, the agent log, tab-separated memory samples and zipped thread dumps.
 * Tests 4 and 6 to 8 edit the one config file and wait for the file watch to apply each change, so
 * their order matters, and each starts from the state the previous test left. Tests 9 to 11 start
 * further monitors on other roots through ApplogService.monitor, which update the same static
 * SettingCache.
 */
package com.zalmevel.check.agent.runtime;

import com.zalmevel.check.agent.runtime.bean.SettingCache;
import com.zalmevel.check.agent.runtime.service.ApplogService;
import com.zalmevel.check.agent.runtime.utils.PropUtil;
import net.bytebuddy.agent.ByteBuddyAgent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The monitors, on the first attach in this JVM (the file watch serves the first one only). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MonitorTest {
    @TempDir
    static Path dir;

    static Path applog;
    static Path conf;
    static final String DATE = LocalDate.now().toString();

    @BeforeAll
    static void attach() {
        applog = dir.resolve("applog");
        conf = applog.resolve("config/applog.conf");
        ApmAgentPermain.agentmain("appLogPath=" + dir, ByteBuddyAgent.install());
    }

    static Path agentLog() {
        return applog.resolve("agent/agent_" + DATE + ".log");
    }

    static Path memLog() {
        return applog.resolve("mem/mem_" + DATE + ".log");
    }

    /**
     * Each memory sample takes one line, so the line count counts samples.
     */
    static long memLines() {
        return Await.read(memLog()).lines().count();
    }

    static void writeConf(String text) throws Exception {
        Files.write(conf, text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Another start, on root with this config already there; gives the config's path. */
    static Path startOn(Path root, String text) throws Exception {
        // The config is written before monitor starts, so the start sees an existing file instead
        // of writing the defaults.
        Path config = root.resolve("applog/config/applog.conf");
        Files.createDirectories(config.getParent());
        Files.write(config, text.getBytes(StandardCharsets.ISO_8859_1));
        ApplogService.monitor("appLogPath=" + root);
        return config;
    }

    @Test
    @Order(1)
    void agentLogHasBannerAndWatch() {
        String log = Await.read(agentLog());
        assertTrue(log.contains("开始监听"), log);
        assertTrue(log.contains("开启文件监听成功"), log);
    }

    @Test
    @Order(2)
    void firstStartWritesDefaultConfig() {
        Properties p = PropUtil.getProperties(conf.toFile());
        // A first start with no config writes all eight keys with these defaults.
        assertEquals(8, p.size(), p.toString());
        assertEquals("1", p.getProperty("agentStatus"));
        assertEquals("1", p.getProperty("apmStatus"));
        assertEquals("1", p.getProperty("memStatus"));
        assertEquals("5000", p.getProperty("memPeriod"));
        assertEquals("0", p.getProperty("threadStatus"));
        assertEquals("60000", p.getProperty("threadPeriod"));
        assertEquals("1", p.getProperty("poolStatus"));
        assertEquals("10000", p.getProperty("poolPeriod"));
    }

    @Test
    @Order(3)
    void memorySampleIsOneTabSeparatedLine() throws Exception {
        Await.until("a memory sample", () -> memLines() >= 1);
        String[] fields = Await.read(memLog()).lines().findFirst().get().split("\t");
        // Ten fields: a timestamp starting with the date, a float at index 2 and a whole number at
        // index 5.
        assertEquals(10, fields.length, Arrays.toString(fields));
        assertTrue(fields[0].startsWith(DATE));
        Float.parseFloat(fields[2]);
        Long.parseLong(fields[5]);
    }

    @Test
    @Order(4)
    void reloadStartsThreadDumpsAndNewMemPeriod() throws Exception {
        // Sampling every 100 ms and dumping threads every 300 ms keeps the waits below short.
        writeConf("agentStatus=1\napmStatus=1\nmemStatus=1\nmemPeriod=100\nthreadStatus=1\nthreadPeriod=300\npoolStatus=1\npoolPeriod=10000\n");
        Await.until("threadStatus=1 applied", () -> SettingCache.threadStatus == 1);
        long before = memLines();
        Await.until("samples at 100 ms", () -> memLines() >= before + 5);
        File threadDir = applog.resolve("thread/" + DATE).toFile();
        Await.until("a thread dump", () -> threadDir.list() != null && threadDir.list().length > 0);
        String[] names = threadDir.list();
        // Dump files are named thread_ followed by six digits.
        assertTrue(names[0].matches("thread_\\d{6}\\.zip"), names[0]);
        try (ZipFile zip = new ZipFile(new File(threadDir, names[0]))) {
            String dump = new String(zip.getInputStream(zip.entries().nextElement()).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(dump.contains("java.lang.Thread.State: "), dump);
            // The dump includes the monitor's own thread, which is running while it is taken.
            assertTrue(dump.contains("emonitor-threadMonitor"), dump);
        }
    }

    @Test
    @Order(5)
    void agentThreadsLetTheJvmExit() throws Exception {
        // Initializes FilterAop2 first, since the monitor-runtime-apm thread counted below is
        // expected to exist afterwards.
        Class.forName(FilterAop2.class.getName());
        List<String> names = Arrays.asList("emonitor-watchfile", "emonitor-memMonitor", "emonitor-threadMonitor", "monitor-runtime-apm");
        Set<Thread> agentThreads = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> names.contains(t.getName())).collect(Collectors.toSet());
        assertEquals(4, agentThreads.size(), agentThreads.toString());
        // Every named agent thread must be a daemon so that it cannot keep the JVM alive.
        agentThreads.forEach(t -> assertTrue(t.isDaemon(), t.getName()));
    }

    @Test
    @Order(6)
    void unreadableChangeIsLoggedAndTheNextOneApplied() throws Exception {
        // An empty memStatus cannot be parsed as a number; the NumberFormatException goes to the
        // agent log and the watch keeps running.
        writeConf("memStatus=\n");
        Await.until("the failed reload in the agent log", () -> Await.read(agentLog()).contains("NumberFormatException"));
        writeConf("agentStatus=1\napmStatus=1\nmemStatus=0\nmemPeriod=100\nthreadStatus=0\nthreadPeriod=300\npoolStatus=1\npoolPeriod=10000\n");
        Await.until("memStatus=0 applied", () -> SettingCache.memStatus == 0);
        long stopped = memLines();
        Thread.sleep(500);
        // At 100 ms per sample, half a second would have added about five lines had sampling
        // continued.
        assertEquals(stopped, memLines());
    }

    @Test
    @Order(7)
    void changeLackingKeysAppliesThoseItHas() throws Exception {
        long stopped = memLines();
        // Only two keys are given; the others keep their values, and sampling restarts at 100 ms.
        writeConf("memStatus=1\nmemPeriod=100\n");
        Await.until("sampling again", () -> memLines() >= stopped + 3);
    }

    static int count(String text, String part) {
        // Counts occurrences by splitting; the -1 limit keeps trailing empty pieces, so "a开启b开启"
        // splits into three pieces and gives 2. The part is used as a regex.
        return text.split(part, -1).length - 1;
    }

    @Test
    @Order(8)
    void agentStatusZeroStopsTheMonitorsWhateverTheirKeys() throws Exception {
        String before = Await.read(agentLog());
        writeConf("agentStatus=0\napmStatus=1\nmemStatus=1\nmemPeriod=100\nthreadStatus=1\nthreadPeriod=300\npoolStatus=1\npoolPeriod=10000\n");
        // With agentStatus 0 every monitor should stop even though its own status is 1; the wait
        // is for one more memory-stopped message than before.
        Await.until("memory stopped", () -> count(Await.read(agentLog()), "memory 监控处于停止状态") > count(before, "memory 监控处于停止状态"));
        Thread.sleep(300);
        String after = Await.read(agentLog());
        // No new message containing 开启 may appear after the change; a failure shows the added log
        // text.
        assertEquals(count(before, "开启"), count(after, "开启"), after.substring(before.length()));
    }

    @Test
    @Order(9)
    void startOnPartialConfigKeepsValuesAndAddsMissingKeys(@TempDir Path other) throws Exception {
        // The existing memPeriod of 1234 survives, the six missing keys are added, and the static
        // SettingCache takes the value.
        Properties p = PropUtil.getProperties(startOn(other, "memPeriod=1234\nthreadStatus=0\n").toFile());
        assertEquals(8, p.size(), p.toString());
        assertEquals("1234", p.getProperty("memPeriod"));
        assertEquals(1234, SettingCache.memPeriod);
    }

    @Test
    @Order(10)
    void nonNumericValueEndsInAgentLog(@TempDir Path other) throws Exception {
        startOn(other, "memPeriod=abc\n");
        // Read at once with no wait, so the error is expected to be logged before monitor returns.
        String log = Await.read(other.resolve("applog/agent/agent_" + DATE + ".log"));
        assertTrue(log.contains("java.lang.NumberFormatException"), log);
    }

    @Test
    @Order(11)
    void withoutArgumentsFilesGoUnderCatalinaBase(@TempDir Path base) {
        // With no arguments the applog root comes from catalina.base; the property is cleared
        // afterwards so it cannot leak into other tests.
        System.setProperty("catalina.base", base.toString());
        try {
            ApplogService.monitor(null);
        } finally {
            System.clearProperty("catalina.base");
        }
        assertTrue(Files.exists(base.resolve("applog/config/applog.conf")));
        assertTrue(Files.exists(base.resolve("applog/agent/agent_" + DATE + ".log")));
    }
}
