package net.alromex.engine.go;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pool with one daemon thread per processor core, for the playouts of a search.
 */
public class CoreCountExecutorService extends ThreadPoolExecutor {
	public CoreCountExecutorService(long keepAlive, TimeUnit unit, BlockingQueue<Runnable> queue) {
		super(Runtime.getRuntime().availableProcessors(), Runtime.getRuntime().availableProcessors(), keepAlive, unit,
				queue, r -> {
					Thread t = new Thread(r, "playout");
					t.setDaemon(true);
					return t;
				});
	}
}
