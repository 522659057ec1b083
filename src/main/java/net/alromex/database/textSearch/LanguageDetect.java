package net.alromex.database.textSearch;

import java.io.IOException;
import java.io.UncheckedIOException;

import com.google.common.base.Optional;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.i18n.LdLocale;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.optimaize.langdetect.text.CommonTextObjectFactories;
import com.optimaize.langdetect.text.TextObjectFactory;

/**
 * Language of game texts, by the language-detector package and its built-in profiles.
 */
public class LanguageDetect {
    private static LanguageDetect instance;

    private final LanguageDetector detector;
    private final TextObjectFactory texts = CommonTextObjectFactories.forDetectingOnLargeText();

    private LanguageDetect() throws IOException {
        detector = LanguageDetectorBuilder.create(NgramExtractors.standard())
            .withProfiles(new LanguageProfileReader().readAllBuiltIn()).build();
    }

    /** The detector, its profiles read on the first call. */
    public static synchronized LanguageDetect getLanguageDetect() {
        if (instance == null) {
            try {
                instance = new LanguageDetect();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    /** Language code of the text, such as "en", or null when it is not clear. */
    public synchronized String detect(String text) {
        Optional<LdLocale> lang = detector.detect(texts.forText(text));
        return lang.isPresent() ? lang.get().getLanguage() : null;
    }
}
