/*
 * Orders purposes by translated name, ignoring case; both names are first NFD-normalized, which
 * splits accented letters into a base letter plus a combining mark, so "Élan" sorts just after
 * "Elan" instead of after "Zebra".
 */
package io.didomi.sdk.purposes;

import io.didomi.sdk.Purpose;
import io.didomi.sdk.TextProvider;

import java.text.Normalizer;
import java.util.Comparator;

public class PurposeNameComparator implements Comparator<Purpose> {

    private TextProvider translator;

    public PurposeNameComparator(TextProvider translator) {
        this.translator = translator;
    }

    @Override
    public int compare(Purpose p1, Purpose p2) {
        String name1 = translator.getTranslation(p1.getName());
        String name2 = translator.getTranslation(p2.getName());

        return Normalizer.normalize(name1, Normalizer.Form.NFD).compareToIgnoreCase(Normalizer.normalize(name2, Normalizer.Form.NFD));
    }
}
