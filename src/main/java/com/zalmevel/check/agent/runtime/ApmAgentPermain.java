package com.zalmevel.check.agent.runtime;

import com.zalmevel.check.agent.runtime.service.ApmService;
import com.zalmevel.check.agent.runtime.service.ApplogService;

import java.lang.instrument.Instrumentation;

public class ApmAgentPermain {
	public static void agentmain(String agentArgs, Instrumentation inst) {
		// Entry point when the agent is attached to a running JVM: the monitors first, then APM.
		ApplogService.monitor(agentArgs);
		ApmService.apmStart(inst);
	}

}
