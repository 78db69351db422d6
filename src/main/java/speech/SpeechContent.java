package speech;

import java.util.ArrayList;

/** The text to read aloud, split into sentences. */
public class SpeechContent {
    private final ArrayList<CharSequence> sentences;

    public SpeechContent(ArrayList<CharSequence> sentences) {
        this.sentences = sentences;
    }

    public ArrayList<CharSequence> getSentences() {
        return sentences;
    }
}
