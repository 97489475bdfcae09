/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.zalmevel.check.agent.runtime.bean;

public class RegisterMethod {

}
