/*
 * Picks a string resource id from the user's relation to a review, and can be passed wherever a
 * function of that type is expected.
 */
package com.weldaza.fma.feature.reviews.presentation

import com.weldaza.corephysiopilates.R
import com.weldaza.fma.core.domain.UserRelationToReviewEntity

internal data object RatingHelpfulQueryText : (UserRelationToReviewEntity) -> Int {
    override fun invoke(userRelationToReviewEntity: UserRelationToReviewEntity): Int {
        return when (userRelationToReviewEntity) {
            // Either vote shows the thanks text; every other relation gets the helpful query.
            UserRelationToReviewEntity.DownVote,
            UserRelationToReviewEntity.UpVote,
            -> R.string.feedback_thanks

            else -> R.string.rating_helpful_query
        }
    }
}
