/*
 * Runs KataGo's JSON analysis engine as a child process and talks to it over pipes. Each request
 * is written as one JSON line to stdin, and a BehaviorSubject filed under the request id in
 * responseSinks receives its replies. One reader thread parses stdout and routes each reply by id,
 * completing the subject once a reply is no longer during search. A second thread forwards stderr
 * lines to errorObservable. start must run before any request, since write and both readers use
 * the process it creates.
 */
package net.alromex.katago;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ProcessBuilder.Redirect;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.AllArgsConstructor;
import lombok.Data;

import net.alromex.protocols.json.analysis.KatagoRequest;
import net.alromex.protocols.json.analysis.KatagoResponse;

public class KataProcess extends AbstractKataService {
	
	private static final Logger log = Logger.getLogger(KataProcess.class.getName());

    /**
     * Holds the subject that receives the replies for one request id.
     */
    static @Data @AllArgsConstructor class ResponseSink {
        Subject<KatagoResponse> respObservable;
    }

	/**
	 * Used by request threads and the stdout reader at once. An entry lives from doKatagoAnalysis
	 * until the final reply, a write failure or the end of output.
	 */
	Map<String, ResponseSink> responseSinks = new ConcurrentHashMap<>();
	private ProcessBuilder pb;
	private Process proc;
    
     /**
      * Forwards each stderr line to errorObservable once getErrorStream has created it; lines read
      * before that are dropped.
      */
     class CopyReader implements Runnable {
        private BufferedReader copyIn;
        
        @Override
	public void run() {
            String line;
            try {
                while ((line = copyIn.readLine()) != null) {
                    if (errorObservable != null) {
                        errorObservable.onNext(line);
                       
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                // Copied to a local so the null check and destroy use the same reference while
                // terminate may clear proc.
                Process p = proc;
                if (p != null)
                    p.destroy();
                // Completes and clears the subject under the lock getErrorStream uses, so it is
                // not created and cleared at the same moment.
                synchronized (KataProcess.this) {
                    if (errorObservable != null) {
                        errorObservable.onComplete();
                    }
                    errorObservable = null;
                }
            }
        }
        
        public CopyReader(BufferedReader cin) {
            copyIn = cin;
        }        
    }
    
     class ProcessResponses implements Runnable {
        
        private BufferedReader copyIn;
        
        @Override
	public void run() {
            String line;
            try {
                while ((line = copyIn.readLine()) != null) {
                    
                    // Only the first 80 characters are logged, since analysis replies can be long.
                    log.log(Level.INFO, "Kata Response {0}",  limitLen(line, 80));
                    
                    KatagoResponse resp;
                    try {
                        // Lines that are not valid JSON become null instead of stopping the loop.
                        resp = gson.fromJson(line, KatagoResponse.class);
                    } catch (JsonParseException ex) {
                        resp = null;
                    }
                    
                    // A line that is not JSON, or has no id, is for no request and is skipped.
                    String id = resp != null ? resp.getId() : null;
                    
                    ResponseSink sink = id != null ? responseSinks.get(id) : null;
                    if (sink != null) {
                        Subject<KatagoResponse> obs = sink.getRespObservable();
                        // Once a subject has completed it gets nothing more.
                        if (!obs.hasComplete()) {
                            obs.onNext(resp);
                            // Interim reports are flagged as during search; the first reply
                            // without the flag is final. The entry is removed before completion so
                            // a late line with the same id finds no sink.
                            if (!resp.isDuringSearch()) {
                                responseSinks.remove(id);
                                obs.onComplete();
                            }
                        }
                    }
                }
            } catch (IOException ex) {
                log.log(Level.SEVERE, "Kata Response error", ex);
            } finally {
                // When stdout ends or reading fails, the process is destroyed, and the requests
                // still waiting get an error since no reply can come.
                Process p = proc;
                if (p != null)
                    p.destroy();
                // remove returns null if another thread took the entry first, and the null check
                // skips it.
                for (String id : responseSinks.keySet()) {
                    ResponseSink sink = responseSinks.remove(id);
                    if (sink != null)
                        sink.getRespObservable().onError(new IOException("katago output ended"));
                }
            }
        }

        public ProcessResponses(BufferedReader cin) {
            copyIn = cin;
        }
    }
   
    private BufferedReader procErr;
    
    /**
     * Stops concurrent requests from mixing the bytes of two JSON lines on stdin.
     */
    private Object writeLock = new Object();
    
    /**
     * HTML escaping is off, so characters such as < and = are written as they are, and NaN or
     * infinite floats are allowed when serializing.
     */
    static Gson gson = new GsonBuilder().disableHtmlEscaping().serializeSpecialFloatingPointValues().create();
    /**
     * Null until getErrorStream is called; set back to null when stderr ends.
     */
    volatile BehaviorSubject<String> errorObservable;

    /**
     * args is the full command, program first. All three standard streams are piped for the
     * threads in start, and nothing runs until start.
     */
    public KataProcess(List<String> args) {
        pb = new ProcessBuilder(args);
        pb.redirectInput(Redirect.PIPE);
        pb.redirectOutput(Redirect.PIPE);
        pb.redirectError(Redirect.PIPE);
    }

    @Override
    public void start() throws IOException {
        proc = pb.start();
        procErr= new BufferedReader(new InputStreamReader(proc.getErrorStream()));
        new Thread( new CopyReader(procErr)).start();

        new Thread( new ProcessResponses(new BufferedReader(new InputStreamReader(proc.getInputStream())))).start();
    }

    private void write(KatagoRequest request) throws IOException {
        // The newline ends the request, since each request goes out as one JSON line.
        String req = gson.toJson(request)+'\n';
        
        synchronized (writeLock) {
            proc.getOutputStream().write(req.getBytes());
            proc.getOutputStream().flush();
        }
    }
    
    @Override
    public Observable<KatagoResponse> doKatagoAnalysis(KatagoRequest request) {
        
        // A repeated id replaces the earlier sink, which then gets no more replies.
        String id = request.getId();
        
        // A subscriber that arrives after a reply still gets the latest one, as long as the
        // subject has not completed.
        BehaviorSubject<KatagoResponse> respObservable = BehaviorSubject.create();
        // Registered before writing so a fast reply always finds its sink.
        responseSinks.put(id, new ResponseSink(respObservable));	
        try {
            write(request);
        } catch (IOException | RuntimeException e) {
            log.severe(String.format("Katago write failed for %s", id));
            responseSinks.remove(id);
            respObservable.onError(e);
        }    
        return respObservable;
    }

    /**
     * Created lazily; the lock makes concurrent callers share one subject.
     */
    public synchronized Observable<String> getErrorStream() {
        if (errorObservable == null) {
            errorObservable = BehaviorSubject.create();
        }
        return errorObservable;
    }

    /**
     * Clearing proc lets the readers' cleanup skip a second destroy.
     */
    public void terminate() {
        if (proc != null) {
            proc.destroy();
            proc = null;
        }
    }

    @Override
    public void waitTermination() {
        try {
            proc.waitFor();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
 

     /**
      * A 100-character line with len 80 becomes its first 80 characters plus ..., 83 in all; a
      * line of exactly 80 is cut too, because the test is strictly less than.
      */
     String limitLen(String txt, int len) {
        if (txt.length() < len)
            return txt;
        else
            return txt.substring(0, len)+"...";
    }


}
