package app.text;

import kotlin.text.StringsKt;

/**
 * Stateless helper reached only through INSTANCE, because the constructor is private.
 */
public final class TextUtils2 {
    public static final TextUtils2 INSTANCE = new TextUtils2();

    private TextUtils2() {

    }

    // Returns prefix + body + postfix, or "" when body is null or blank; a missing prefix or postfix counts as "".
    public final String wrapIfNotBlank(String body, String prefix, String postfix) {
        if (body != null && !StringsKt.isBlank(body)) {
            String text;
            if (prefix != null) {
                text = prefix;
            } else {
                text = "";
            }

            // The prefix is saved here because text is reused below for the postfix.
            String prefixText = text;
            if (postfix != null) {
                text = postfix;
            } else {
                text = "";
            }

            return prefixText + body + text;
        } else {
            return "";
        }
    }

    /**
     * Appends "\n" with no prefix. For example, "abc" becomes "abc\n", and a null or blank body
     * gives "".
     */
    public final String withTrailingNewline(String body) {
        return this.wrapIfNotBlank(body, null, "\n");
    }
}
