/*
 * Orders insight cards for sorting. A MEMORY card goes after any card of another type, and
 * otherwise newer timestamps come first. On equal timestamps, a MOTION_AUDIO card tagged MOTION
 * goes before one that is not.
 */
package app.ui;

import java.util.Comparator;

import app.api.InvidyoApi;
import app.model.CryInsightCard;

final class EventPriorityComparator implements Comparator {
	@Override
	public int compare(final Object c1, final Object c2) {
		final CryInsightCard card1 = (CryInsightCard) c1;
		final CryInsightCard card2 = (CryInsightCard) c2;

		// Types differ and one of them is MEMORY: the MEMORY card sorts later, whatever the
		// timestamps.
		if (!card1.type.equals(card2.type) && (card1.type.equals(CryInsightCard.EventType.MEMORY) || card2.type.equals(CryInsightCard.EventType.MEMORY))) {
			if (card1.type.equals(CryInsightCard.EventType.MEMORY)) {
				return 1;
			} else {
				return -1;
			}
		}

		if (card1.timestamp > card2.timestamp) {
			return -1;
		} else if (card2.timestamp > card1.timestamp) {
			return 1;
		} else {
			// Equal timestamps compare as 0 unless both cards are MOTION_AUDIO and exactly one has
			// the MOTION tag.
			if (card1.type.equals(CryInsightCard.EventType.MOTION_AUDIO) && card2.type.equals(CryInsightCard.EventType.MOTION_AUDIO)) {
				final boolean motion1 = card1.insight.tags.contains(InvidyoApi.EventType.MOTION);
				final boolean motion2 = card2.insight.tags.contains(InvidyoApi.EventType.MOTION);
				if (motion1 && !motion2) {
					return -1;
				} else if (motion2 && !motion1) {
					return 1;
				}
			} else {
				return 0;
			}
		}

		return 0;
	}
}
