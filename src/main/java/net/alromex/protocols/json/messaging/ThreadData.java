/*
 * Holds a thread id, a started value and the first message. The no-arg constructor leaves the
 * strings null and started zero.
 */
package net.alromex.protocols.json.messaging;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import net.alromex.util.NoObfuscation;

@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Setter
public class ThreadData implements NoObfuscation {
	private String threadId;

    private long started;

    private String firstMessage;

    public String getThreadId() {
        return threadId;
    }

    public long getStarted() {
        return started;
    }

    public String getFirstMessage() {
        return firstMessage;
    }
}
