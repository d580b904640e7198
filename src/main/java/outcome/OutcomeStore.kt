/*
 * Declares storage for outcome events: clearing them, listing all or by notification id against
 * candidate ids, saving plain, attributed or unique events, sending one by name and type with a
 * listener, and reading or saving a nullable set of notification ids.
 */
package outcome

import com.onesignal.r3_2

import java.util.ArrayList

interface OutcomeStore {
    fun clear()

    fun getAllOutcomes(): ArrayList<OutcomeEvent>

    fun getOutcomesByNotificationId(
        notificationId: String,
        candidates: ArrayList<String>
    ): ArrayList<OutcomeEvent>

    fun saveOutcomeEvent(outcomeEvent: OutcomeEvent)

    fun saveAttributedOutcome(outcomeEvent: OutcomeEvent)

    fun saveUniqueOutcomeEvent(outcomeEvent: OutcomeEvent)

    fun sendOutcomeEvent(
        name: String,
        type: Int,
        outcomeEvent: OutcomeEvent,
        osInfluenceListener: r3_2
    )

    fun getNotificationIds(): Set<String>?

    fun saveNotificationIds(notificationIds: Set<String>?)
}
