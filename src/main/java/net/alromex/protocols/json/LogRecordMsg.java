/*
 * Copies the fields of a java.util.logging LogRecord into final fields so they can travel as a
 * message, and builds a new LogRecord from them. The constructor reads each field from the given
 * record, and getLogRecord sets the same fields back on a new record with the same level and
 * message.
 */
package net.alromex.protocols.json;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import net.alromex.util.NoObfuscation;

/**
 * A JSON version of a log record
 */
public class LogRecordMsg implements NoObfuscation {
    
    private final Level  level;
    private final String msg;
    private final String[] parameters;
    private final long      millis;
    private final Throwable throwable;
    private final String     sourceClassName;
    private final String     sourceMethodName;
    private final long     seqNro;
    private final int     threadId;
    
    public LogRecordMsg(LogRecord rec) {
        level=rec.getLevel();
        msg=rec.getMessage();
        Object[] par=rec.getParameters();
        if (par==null) parameters=null;
        else {
            // Each parameter becomes its toString form and null entries stay null, so a rebuilt
            // record holds strings, not the original objects.
            parameters= new String[par.length];
            for (int ct=0;ct<par.length;ct++) {
                if (par[ct]!=null)
                    parameters[ct]= par[ct].toString();
            }
        }
        millis=rec.getMillis();
        throwable=rec.getThrown();
        sourceClassName= rec.getSourceClassName();
        sourceMethodName= rec.getSourceMethodName();
        seqNro= rec.getSequenceNumber();
        threadId= rec.getThreadID();
    }
    
    public LogRecord getLogRecord() {
        // A new record is made on every call, and its own sequence number is replaced with the
        // captured one below.
        LogRecord rec=new LogRecord(level, msg);
        rec.setParameters(parameters);
        rec.setMillis(millis);
        rec.setThrown(throwable);
        rec.setSourceClassName(sourceClassName);
        rec.setSourceMethodName(sourceMethodName);
        rec.setSequenceNumber(seqNro);
        rec.setThreadID(threadId);
        return rec;
    }
}
