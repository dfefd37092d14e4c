/*
 * Checked exception with no fields or constructors beyond those inherited from Exception.
 */
package com.calrelor.ginger.model.exception;

public class ModelException extends Exception
{
    private static final long VERSION_ID = 7418091254923631678L;

}
