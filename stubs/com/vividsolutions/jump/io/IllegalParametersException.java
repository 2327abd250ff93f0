// Stand-in for OpenJUMP (the host program, served by no registry): only what the plug-in calls.
package com.vividsolutions.jump.io;

public class IllegalParametersException extends Exception {
    public IllegalParametersException(String message) { super(message); }
}
