/*
 * Rewrites Spring's FrameworkServlet class while it is already loaded, and can restore it
 * afterwards. apmStart creates a backup folder and an output folder under the working directory,
 * keeps the Instrumentation and calls addApmFix. For each matching loaded class, addApmFix saves
 * the original bytes to the backup folder and writes the process id to a tmp file there. It then
 * rewrites the class with ClassAdapter through ASM, saves the new bytes to the output folder and
 * redefines the class. removeApmFix reads the saved original back and redefines the class with it,
 * so it relies on addApmFix having written that backup. classNames and fileName are matched by
 * index.
 */
package com.zalmevel.check.agent.runtime.service;

import com.zalmevel.check.agent.runtime.ApmAgentPermain;
import com.zalmevel.check.agent.runtime.ClassAdapter;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import com.zalmevel.check.agent.runtime.common.LogType;
import com.zalmevel.check.agent.runtime.utils.LogUtil;
import com.zalmevel.check.agent.runtime.utils.TimeUtil;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.instrument.ClassDefinition;
import java.lang.instrument.Instrumentation;
import java.lang.instrument.UnmodifiableClassException;
import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.List;

/**
 * APM监控
 *
 */
public class ApmService {


    /**
     * This is the working directory of the JVM, and both folders below are built on it. For
     * example, /srv/app gives /srv/app/agentFileBak/APMAgent.
     */
    public static String resinHome = System.getProperty("user.dir");

    /**
     * Holds the original class bytes, named by simple class name, together with the tmp pid file;
     * removeApmFix restores from here.
     */
    public static File backFile = new File(resinHome + File.separator + "agentFileBak", "APMAgent");

    /**
     * Receives the rewritten class bytes, one file per redefined class.
     */
    public static File nowFile = new File(resinHome + File.separator + "agentFileNow", "APMAgent");

    /**
     * Stays null until apmStart runs, so addApmFix, getTargetClass and removeApmFix all need
     * apmStart to be called first.
     */
    public static Instrumentation weaverInstrumentation;

    /**
     * apm监控开始
     */
    public static void apmStart(Instrumentation inst) {
        // mkdirs also creates the agentFileBak parent, and an existing folder is left alone.
        if (!backFile.exists()) {
            backFile.mkdirs();
        }
        if (!nowFile.exists()) {
            nowFile.mkdirs();
        }
        agentLog("ApmAgent备份》》》》》》》》" + backFile + ";" + ApmAgentPermain.class.getClassLoader());
        agentLog("ApmAgent注入》》》》》》》》" + nowFile + ";" + ApmAgentPermain.class.getClassLoader());
        // The calling thread's context class loader is set to the agent's loader.
        Thread.currentThread().setContextClassLoader(ApmAgentPermain.class.getClassLoader());

        // Must be assigned before addApmFix, which reads it immediately.
        weaverInstrumentation = inst;
        addApmFix();
    }

    public static String appRoot = "";

    /**
     * Entry i names the backup file for classNames entry i, as removeApmFix looks it up with
     * fileName[i]; a new target class needs an entry in both lists at the same position.
     */
    static String[] fileName = new String[]{"FrameworkServlet.class"};

    static List<String> classNames = Arrays.asList("org.springframework.web.servlet.FrameworkServlet");

    /**
     * The cached process id, refreshed at most once every 60 seconds at the time stored in
     * pidLastModify (milliseconds since the epoch).
     */
    static String pid = null;

    static long pidLastModify = 0;

    /**
     * For each loaded class listed in classNames: back up the original bytes, record the pid,
     * transform with ClassAdapter, save the result and redefine the class. A failure on one class
     * is printed and the loop moves on; a class whose backup failed is left as it is.
     */
    public static void addApmFix() {


        try {

            // Only classes loaded at the time of this call are scanned.
            Class[] allClass = weaverInstrumentation.getAllLoadedClasses();

            for (Class clazz : allClass) {
                try {
                    ApplogService.agentLog(clazz.getName());
                    if (classNames.contains(clazz.getName())) {
                        ClassReader reader = null;
                        // getResourceAsStream with a bare simple name resolves inside the class's
                        // own package on its own loader, so "FrameworkServlet.class" finds the
                        // class file next to it. If the resource is missing, read fails on the
                        // null stream and the class is skipped.
                        String className = clazz.getSimpleName();
                        try {
                            InputStream classStream = clazz.getResourceAsStream(className + ".class");
                            reader = new ClassReader(read(classStream));
                        } catch (Exception e) {
                            continue;
                        }
                        InputStream in = null;
                        FileOutputStream fos = null;
                        try {
                            in = clazz.getResourceAsStream(className + ".class");
                            // The backup is named by simple name, for example
                            // FrameworkServlet.class, and each run overwrites it.
                            fos = new FileOutputStream(new File(backFile, clazz.getSimpleName() + ".class"));
                            byte[] bytes = new byte[1024];
                            int num;
                            while ((num = in.read(bytes)) != -1) {
                                fos.write(bytes, 0, num);
                                fos.flush();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            continue;
                        } finally {
                            in.close();
                            fos.close();
                        }

                        // The tmp file is created anew on each pass and ends up holding only the
                        // current pid.
                        PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(new File(backFile + File.separator + "tmp"))));
                        long now = System.currentTimeMillis();
                        // On the first call pid is null and the time is 0, so the id is looked up.
                        // A second class within 60 seconds reuses the cached id; if that id is
                        // null or the "99999" failure value from getPid, the whole method returns.
                        // After 60 seconds the id is looked up again whatever it was.
                        if ((pid == null && pidLastModify == 0) || now - pidLastModify > 60 * 1000) {
                            pid = getPid();
                            pidLastModify = now;
                        } else if (pid == null || "99999".equals(pid)) {
                            System.out.println("apmAgent 获取不到PID!请检测hosts是否配置");
                            out.close();
                            return;
                        }
                        out.println(pid);
                        out.close();
                        ClassWriter classWriter = new ClassWriter(ClassWriter.COMPUTE_MAXS);
                        // ASM9 api: ASM5 refuses the nest attributes of Java 11+ class files (Spring 6)
                        ClassAdapter runtimeClassAdapter = new ClassAdapter(Opcodes.ASM9, classWriter);

                        // EXPAND_FRAMES keeps the stack map frames, which the adapter updates for
                        // its added local. COMPUTE_MAXS recomputes only max stack and max locals.
                        reader.accept(runtimeClassAdapter, ClassReader.EXPAND_FRAMES);
                        // These are the rewritten class bytes; the same array is saved to nowFile
                        // and passed to redefineClasses.
                        byte[] code = classWriter.toByteArray();
                        FileOutputStream fos1 = null;
                        try {
                            // Even when the write fails, the code still goes on to redefine the
                            // class with the bytes held in memory.
                            fos1 = new FileOutputStream(new File(nowFile, clazz.getSimpleName() + ".class"));

                            fos1.write(code, 0, code.length);

                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            fos1.flush();
                            fos1.close();
                        }

                        try {
                            // redefineClasses swaps the class definition in place, so existing
                            // instances run the new code. The JVM rejects changes to fields or
                            // method signatures, and other failures are printed.
                            weaverInstrumentation.redefineClasses(new ClassDefinition(clazz, code));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (UnmodifiableClassException e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns the first loaded class whose full name contains the given text, or null when none
     * does. Because this is a substring test, "Servlet" would match any class with that word in
     * its name, and the order follows getAllLoadedClasses.
     */
    public static Class getTargetClass(String name) {
        Class[] allClass = weaverInstrumentation.getAllLoadedClasses();
        Class targetClass = null;
        for (Class aClass : allClass) {
            if (aClass.getName().contains(name)) {
                targetClass = aClass;
                break;
            }
        }

        return targetClass;
    }


    /**
     * For each name in classNames, finds the loaded class, picks the backup whose file name
     * contains fileName[i] and redefines the class with those bytes. When no backup matches,
     * filename stays null, and the exception this raises is printed before the loop moves on to
     * the next name.
     */
    public static void removeApmFix() {
        for (int i = 0; i < classNames.size(); i++) {

            try {
                // Taken from the loaded classes, whatever their loader (a webapp's in a container).
                Class clazz = null;
                // The loop does not break, so if several loaders hold the same name, the last one
                // found is restored.
                for (Class loaded : weaverInstrumentation.getAllLoadedClasses()) {
                    if (loaded.getName().equals(classNames.get(i))) {
                        clazz = loaded;
                    }
                }
                if (clazz != null) {
                    String filename = null;
                    for (File f : backFile.getAbsoluteFile().listFiles()) {
                        if (f.getName().contains(fileName[i])) {
                            filename = f.getName();
                        }

                    }
                    InputStream inputStream = new FileInputStream(new File(backFile.getAbsoluteFile(), filename));

                    // read closes inputStream in its own finally block, whether or not the read
                    // succeeds.
                    byte[] code = read(inputStream);

                    weaverInstrumentation.redefineClasses(new ClassDefinition(clazz, code));

                    inputStream.close();
                    agentLog("还原文件:" + filename);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Copies the whole stream into memory in 1024-byte chunks and closes the stream in every case.
     * A null stream fails on the first read.
     */
    public static byte[] read(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int num = inputStream.read(buffer);
            while (num != -1) {
                baos.write(buffer, 0, num);
                num = inputStream.read(buffer);
            }
            baos.flush();
            return baos.toByteArray();
        } finally {
            if (inputStream!=null) {
                inputStream.close();
            }
        }
    }

    /**
     * On HotSpot the runtime name has the form pid@host, so "4321@web01" gives "4321". Any failure
     * returns "99999", which addApmFix treats as having no pid.
     */
    private static String getPid() {
        try {
            String name = ManagementFactory.getRuntimeMXBean().getName();
            agentLog(name);
            return name.split("@")[0];
        } catch (Exception e) {
            e.printStackTrace();
            return "99999";
        }
    }

    /**
     * Prefixes the date string from TimeUtil and sends the message to the AGENT log type.
     */
    public static void agentLog(String message) {
        LogUtil.writeLog(TimeUtil.getCurrentDateString() + " " + message, LogType.AGENT.getType());
    }
}
