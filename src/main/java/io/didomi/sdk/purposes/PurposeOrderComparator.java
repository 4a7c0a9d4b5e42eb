/*
 * Orders purposes by where their id appears in the configured PurposeInfo list, so with the list
 * [b, a], b sorts before a. Ids not in the list keep Integer.MAX_VALUE, so they sort after every
 * listed id and compare equal to each other. If an id appears twice, its last index is used.
 */
package io.didomi.sdk.purposes;

import io.didomi.sdk.Purpose;

import java.util.Comparator;
import java.util.List;

public class PurposeOrderComparator implements Comparator<Purpose> {

    private List<PurposeInfo> purposeInfoList;

    public PurposeOrderComparator(List<PurposeInfo> purposeInfoList) {
        this.purposeInfoList = purposeInfoList;
    }

    @Override
    public int compare(Purpose p1, Purpose p2) {
        int indexFirst = Integer.MAX_VALUE, indexSecond = Integer.MAX_VALUE;

        for (int i = 0; i < purposeInfoList.size(); i++) {
            PurposeInfo purposeInfo = purposeInfoList.get(i);

            if (p1.getId().equals(purposeInfo.getPurposeId())) {
                indexFirst = i;
            }
            if (p2.getId().equals(purposeInfo.getPurposeId())) {
                indexSecond = i;
            }
        }

        return Integer.compare(indexFirst, indexSecond);
    }
}
