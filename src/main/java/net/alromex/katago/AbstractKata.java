/*
 * Base for KataGo analysis back ends. Subclasses supply doKatagoAnalysis, which gives a stream of
 * responses for one request. closeRequest asks the engine to stop a running request by id, and
 * doKatagoAnalysisFut turns the stream into a Future.
 */
package net.alromex.katago;

import io.reactivex.rxjava3.core.Observable;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import net.alromex.protocols.json.analysis.KatagoRequest;
import net.alromex.protocols.json.analysis.KatagoResponse;

public abstract class AbstractKata {

   public abstract Observable<KatagoResponse> doKatagoAnalysis(KatagoRequest request);

   
	public void closeRequest(String id) {
            
            // The terminate request gets its own id, prefixed with terminate-, so its reply is not
            // routed to the request being stopped.
            KatagoRequest req = KatagoRequest.builder().id("terminate-"+id).action("terminate").terminateId(id).build();
            doKatagoAnalysis(req);

	}
	public Future<KatagoResponse> doKatagoAnalysisFut(KatagoRequest request)  throws IOException{
            CompletableFuture<KatagoResponse> result = new CompletableFuture<>();
            Observable<KatagoResponse> obs = doKatagoAnalysis(request);
            // Only the first response completes the future; later interim or final ones are
            // ignored, and an error before any item fails it.
            obs.subscribe(next -> result.complete(next), t -> result.completeExceptionally(t));
            return result;
	}   
    
}
