/*
 * Exception for failures during update deployment; ServicePackDeployer throws it and wraps other
 * causes in it.
 */
package com.dalvavo.updater;

public class UpdateDeployException extends UpdaterException {

    private static final long serialVersionUID = 1L;

    public UpdateDeployException() {
    }

    public UpdateDeployException(String message, Throwable e) {
        super(message, e);
    }

    public UpdateDeployException(String message) {
        super(message);
    }

}
