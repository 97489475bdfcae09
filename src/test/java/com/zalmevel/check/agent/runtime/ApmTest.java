/*
 * Attaches the agent to this JVM with ByteBuddyAgent, which rewrites Spring's FrameworkServlet,
 * then drives a subclass through Spring's mock request and response and reads the apm log that the
 * agent writes under a temporary directory. The tests share static state, namely the servlet and
 * its body, RuntimeCheck.mintime, the log file and the agent's settings, so they run in a fixed
 * order. Each test that changes body or mintime restores it in a finally block, and the one
 * turning the agent off comes last.
 */
package com.zalmevel.check.agent.runtime;

import com.zalmevel.check.agent.runtime.bean.SettingCache;
import com.zalmevel.check.agent.runtime.service.ApmService;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import net.bytebuddy.agent.ByteBuddyAgent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.FrameworkServlet;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** APM through agentmain and Spring's own FrameworkServlet. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ApmTest {
    @TempDir
    static Path dir;

    static Path apmLog;
    /**
     * Bytes of FrameworkServlet read before the agent attaches, to compare with the agent's backup
     * copy and with the rewritten class.
     */
    static byte[] original;
    /**
     * One servlet for all tests; threadName records the thread's name as seen inside the rewritten
     * processRequest.
     */
    static final Controller servlet = new Controller();

    /** The loginid field is what FilterAop2 reads from the session's weaver_user@bean. */
    static class User {
        String loginid = "u1";
    }

    /** Stands for the host's statement class, whose strSql ConnStatementAop reads. */
    static class Statement {
        String strSql = "update t set a = 1";
    }

    static class Controller extends FrameworkServlet {
        String threadName;
        /**
         * Runs inside doService, that is while the request is being timed, so calls made here
         * belong to that request's record.
         */
        Runnable body = () -> { };

        @Override
        protected void doService(HttpServletRequest request, HttpServletResponse response) throws Exception {
            threadName = Thread.currentThread().getName();
            body.run();
            // Keeps the run time above zero ms, which the default mintime of 0 needs for a request
            // to be recorded.
            Thread.sleep(5);
            response.getWriter().write("ok");
        }
    }

    @BeforeAll
    static void attach() throws Exception {
        original = ApmService.read(FrameworkServlet.class.getResourceAsStream("FrameworkServlet.class"));
        apmLog = dir.resolve("applog/apm/apm_" + LocalDate.now() + ".log");
        ApmAgentPermain.agentmain("appLogPath=" + dir, ByteBuddyAgent.install());
    }

    static MockHttpServletResponse request(String uri) throws Exception {
        return request(new MockHttpServletRequest("GET", uri));
    }

    static MockHttpServletResponse request(MockHttpServletRequest request) throws Exception {
        // The session user gives the login id u1, and the trace attribute gives the traceId that
        // test 2 expects as abc, the part before the slash.
        request.getSession().setAttribute("weaver_user@bean", new User());
        request.setAttribute("brave.propagation.TraceContext", "abc/def");
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.service(request, response);
        return response;
    }

    /** Records come out in order, so once the marker is written every earlier record is too. */
    static String logAfterMarker(String marker) throws Exception {
        request(marker);
        Await.until("record of " + marker, () -> Await.read(apmLog).contains(marker));
        return Await.read(apmLog);
    }

    @Test
    @Order(1)
    void attachRewritesFrameworkServletAndKeepsTheOriginal() throws Exception {
        // The agent keeps the unrewritten class bytes and this process's id in its backup folder,
        // and the rewritten class, which calls FilterAop2, in its current folder.
        assertArrayEquals(original, Files.readAllBytes(new File(ApmService.backFile, "FrameworkServlet.class").toPath()));
        assertEquals(String.valueOf(ProcessHandle.current().pid()),
                new String(Files.readAllBytes(new File(ApmService.backFile, "tmp").toPath()), StandardCharsets.UTF_8).trim());
        byte[] now = Files.readAllBytes(new File(ApmService.nowFile, "FrameworkServlet.class").toPath());
        assertFalse(Arrays.equals(original, now));
        assertTrue(new String(now, StandardCharsets.ISO_8859_1).contains("com/zalmevel/check/agent/runtime/FilterAop2"));
        assertEquals("ok", request("/api/ping").getContentAsString());
    }

    @Test
    @Order(2)
    void requestIsNamedWhileItRunsAndRecorded() throws Exception {
        String before = Thread.currentThread().getName();
        request("/api/orders");
        // While the request runs the thread is named WeaverHttp&login&time&uri&traceId.
        assertTrue(servlet.threadName.matches("WeaverHttp&u1&\\d\\d:\\d\\d:\\d\\d&/api/orders&traceId=abc"), servlet.threadName);
        assertEquals(before, Thread.currentThread().getName());
        // The record line ends with the uri, the login id and two 0ms timings.
        Await.until("record", () -> Await.read(apmLog).contains("ms /api/orders u1 0ms 0ms"));
    }

    @Test
    @Order(3)
    void sqlLinesComeWithTheirRequestAtMostAThousand() throws Exception {
        servlet.body = () -> {
            ConnStatementAop.methodAfter(new Statement(), System.currentTimeMillis(), null);
            for (int i = 0; i < 1000; i++) {
                // Together with the statement above this makes 1001 SQL entries, of which 1000 are
                // kept: the update and select 0 to select 998.
                RecordSetSqlAop.methodAfter(RecordSetSqlAop.methodBefore(), new Object[]{"select " + i});
            }
        };
        try {
            request("/api/report");
        } finally {
            servlet.body = () -> { };
        }
        String log = logAfterMarker("/api/after-report");
        // Everything between this request and the marker belongs to the report's record.
        String record = log.substring(log.indexOf("/api/report"), log.indexOf("/api/after-report"));
        assertTrue(record.matches("(?s).*\\n\\d+ms 0ms 0ms 0ms 0ms update t set a = 1\\R.*"), record);
        assertTrue(record.contains("ms 0ms 0ms 0ms 0ms select 998"), record);
        assertFalse(record.contains("select 999"), record);
        // Each SQL line carries its run time and the four SqlInfo timings, all 0 here.
        assertEquals(1000, record.lines().filter(l -> l.contains("ms 0ms 0ms 0ms 0ms ")).count());
    }

    @Test
    @Order(4)
    void forwardKeepsTheOuterRecordWithTheForwardedSql() throws Exception {
        Controller forwarded = new Controller();
        forwarded.body = () -> RecordSetSqlAop.methodAfter(RecordSetSqlAop.methodBefore(), new Object[]{"select forwarded"});
        servlet.body = () -> {
            try {
                // A second servlet called on the same thread stands for a forward inside the outer
                // request.
                forwarded.service(new MockHttpServletRequest("GET", "/api/forwarded"), new MockHttpServletResponse());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
        try {
            request("/api/outer");
        } finally {
            servlet.body = () -> { };
        }
        String log = logAfterMarker("/api/after-outer");
        // The forwarded SQL is appended under the outer record, and the forwarded call gets no
        // record of its own.
        assertTrue(log.matches("(?s).*ms /api/outer u1 0ms 0ms\\R\\d+ms 0ms 0ms 0ms 0ms select forwarded\\R.*"), log);
        assertFalse(log.contains("/api/forwarded"), log);
    }

    @Test
    @Order(5)
    void staticResourcesShortAndUnreadableRequestsGiveNoRecord() throws Exception {
        request("/static/app.js");
        // A static resource is not timed, so the thread keeps its own name.
        assertFalse(servlet.threadName.startsWith("WeaverHttp"));
        // 60000 ms is far above the few ms this request takes, so it falls below the threshold.
        RuntimeCheck.mintime = 60000;
        try {
            request("/api/quick");
        } finally {
            RuntimeCheck.mintime = 0;
        }
        // A request whose parameters throw must still be served; the check on "ms  u1" below, with
        // an empty uri, shows no record was written for it.
        request(new MockHttpServletRequest("GET", "/api/unreadable") {
            @Override
            public Map<String, String[]> getParameterMap() {
                throw new IllegalStateException("parameters cannot be parsed");
            }
        });
        String log = logAfterMarker("/api/after-quick");
        assertFalse(log.contains("app.js"), log);
        assertFalse(log.contains("/api/quick"), log);
        assertFalse(log.contains("ms  u1"), log);
    }

    @Test
    @Order(6)
    void removeApmFixPutsTheOriginalBack() throws Exception {
        // getTargetClass resolves a partial class name to the loaded FrameworkServlet.
        assertTrue(ApmService.getTargetClass("web.servlet.FrameworkServlet").getName().startsWith(FrameworkServlet.class.getName()));
        // As on a servlet container, the agent's loader does not see the webapp's classes.
        Thread.currentThread().setContextClassLoader(ClassLoader.getPlatformClassLoader());
        try {
            ApmService.removeApmFix();
        } finally {
            Thread.currentThread().setContextClassLoader(ApmTest.class.getClassLoader());
        }
        // After removal, requests run untimed; adding the hooks again names the thread once more.
        request("/api/plain");
        assertFalse(servlet.threadName.startsWith("WeaverHttp"), servlet.threadName);
        ApmService.addApmFix();
        request("/api/again");
        assertTrue(servlet.threadName.startsWith("WeaverHttp"), servlet.threadName);
    }

    @Test
    @Order(7)
    void agentStatusZeroInConfigStopsRecording() throws Exception {
        Path conf = dir.resolve("applog/config/applog.conf");
        String text = Await.read(conf).replace("agentStatus=1", "agentStatus=0");
        Files.write(conf, text.getBytes(StandardCharsets.ISO_8859_1));
        // Setting only agentStatus to 0 is expected to drop apmStatus to 0 once the watcher
        // reloads the config.
        Await.until("apmStatus=0", () -> SettingCache.apmStatus == 0);
        request("/api/off");
        assertFalse(servlet.threadName.startsWith("WeaverHttp"), servlet.threadName);
    }
}
