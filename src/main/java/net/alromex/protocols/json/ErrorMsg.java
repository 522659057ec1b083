/*
 * Carries a numeric error code and a text message as a plain bean with getters and setters. It
 * also defines named code constants in two groups, one in the 1100s and one in the 1200s.
 */
package net.alromex.protocols.json;

import net.alromex.util.NoObfuscation;

/**
 * The Error
*/
public class ErrorMsg implements NoObfuscation {
	
    public static final int ERROR_CANNOT_CREATE_GAME=1102;
    public static final int ERROR_GAME_NOT_FOUND=1103;
    public static final int ERROR_INVALID_COMMAND=1104;
    public static final int ERROR_NOT_ALLOWED=1108;
    public static final int ERROR_NO_ENGINE=1109;
    public static final int ERROR_CANNOT_SCORE=1110;
    public static final int ERROR_CANNOT_START_GAME=1111;
    public static final int ERROR_ENGINE_CONN_CLOSE=1112;
    public static final int ERROR_ENGINE_CONN_EXCEP=1113;
 
    public static final int ERROR_NO_SEARCH_ENGINE=1201;
    public static final int ERROR_NO_SEARCH_ENGINE_FAIL=1202;
    
    /**
     * The no-argument constructor leaves this at 0, and no constant has that value.
     */
    private int nro;
    private String msg;
    
    public ErrorMsg() {
    }
    
    public ErrorMsg(int n,String m) {
        nro=n;
        msg=m;
    }
    
    public int getNro() {
        return nro;
    }
    
    public void setNro(int pNro) {
        nro=pNro;
    }
    
    public String getMsg() {
        return msg;
    }
    
    public void setMsg(String pMsg) {
        msg=pMsg;
    }
    
    /**
     * For debugging
     * @return string-representation
     */
    public String toString() {
        // A null msg prints as the text "null" through string concatenation.
        return "Error[nro="+nro+",msg="+msg+"]";
    }
}
