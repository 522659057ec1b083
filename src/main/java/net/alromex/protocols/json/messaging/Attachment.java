/*
 * Carries a MIME type with either binary or text content, one kind per constructor. Text takes
 * precedence: getContent returns null whenever text is set.
 */
package net.alromex.protocols.json.messaging;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import net.alromex.util.NoObfuscation;

@EqualsAndHashCode
@NoArgsConstructor
@ToString
@Setter
public class Attachment implements NoObfuscation {
    private String mimetype;
    private byte[] content;
    private String textContent;

    public Attachment(String mimetype, byte[] content) {
        this.mimetype = mimetype;
        this.content=content;
    }

    public Attachment(String mimetype, String textContent) {
        this.mimetype = mimetype;
        this.textContent=textContent;
    }

    public byte[] getContent() {
        if(textContent!=null) return null;
        return content;
    }

    public byte[] binaryContent() {
        // String.getBytes() uses the platform default charset, so the bytes can differ between
        // machines.
        if(getTextContent()!=null) return getTextContent().getBytes();
        return getContent();
    }

    public String getMimetype() {
        return mimetype;
    }

    public String getTextContent() {
        return textContent;
    }
}
