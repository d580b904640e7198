/*
 * Holds seen survey ids and a map from key to last presentation time.
 */
package com.talsano.surveys.entities.models

import java.util.Date

internal class SeenObservationTuple(
    var seenSurveyIds: MutableSet<String>,
    var lastPresentationTimes: Map<String, Date>
)
