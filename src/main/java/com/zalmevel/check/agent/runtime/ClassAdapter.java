/*
 * Passes every method through untouched except a two-argument processRequest, whose visitor gets
 * wrapped in an AdviceAdapter that adds the timing calls.
 */
package com.zalmevel.check.agent.runtime;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.AdviceAdapter;

/**
 * Rewrites FrameworkServlet.processRequest(request, response): FilterAop2.methodBefore(request)
 * on entry, its result kept in a new local, and FilterAop2.methodAfter(thatLong) before each
 * return and athrow. Only method bodies change, as redefineClasses requires.
 */
public class ClassAdapter extends ClassVisitor {
    private static final String FILTER = "com/zalmevel/check/agent/runtime/FilterAop2";

    public ClassAdapter(int api, ClassVisitor classVisitor) {
        super(api, classVisitor);
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
        MethodVisitor mv = super.visitMethod(access, name, descriptor, signature, exceptions);
        // Matches by name and argument count only, so any two-argument processRequest overload is
        // rewritten too.
        if (!"processRequest".equals(name) || Type.getArgumentTypes(descriptor).length != 2) {
            return mv;
        }
        return new AdviceAdapter(api, mv, access, name, descriptor) {
            private int startTime;

            @Override
            protected void onMethodEnter() {
                loadArg(0);
                visitMethodInsn(Opcodes.INVOKESTATIC, FILTER, "methodBefore", "(Ljava/lang/Object;)J", false);
                // The long from methodBefore goes to a fresh local slot, so it cannot overwrite
                // the request or response arguments.
                startTime = newLocal(Type.LONG_TYPE);
                storeLocal(startTime);
            }

            @Override
            protected void onMethodExit(int opcode) {
                // The returned or thrown value stays on the stack under this long, which
                // methodAfter consumes, leaving the stack as the return or athrow expects it.
                loadLocal(startTime);
                visitMethodInsn(Opcodes.INVOKESTATIC, FILTER, "methodAfter", "(J)V", false);
            }
        };
    }
}
