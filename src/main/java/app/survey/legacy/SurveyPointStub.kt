/*
 * Serializable subclass that adds nothing beyond its serialization version constant.
 */
package app.survey.legacy

/**
 * Serializable subclass of [SurveyPointBase].
 */
public class SurveyPointStub public constructor(
) : SurveyPointBase() {

    public companion object {
        public const val serialVersionUID: Long = 1
    }
}
