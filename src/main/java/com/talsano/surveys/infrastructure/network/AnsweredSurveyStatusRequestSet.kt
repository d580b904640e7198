/*
 * Mutable holder pairing an id with a set of answered-survey status requests.
 */
package com.talsano.surveys.infrastructure.network

class AnsweredSurveyStatusRequestSet(

    var id: String,

    var requests: Set<AnsweredSurveyStatusRequest>
)
