package io.didomi.sdk.utils;

import androidx.annotation.NonNull;

/**
 * Object trimming a string
 */
public final class TextTrimmer {

    /**
     * Delegates to Kotlin's kotlin.text.StringsKt.trim. The text must not be null.
     */
    public static CharSequence trim(@NonNull CharSequence text) {
        return kotlin.text.StringsKt.trim(text);
    }

    private TextTrimmer() {
    }
}
