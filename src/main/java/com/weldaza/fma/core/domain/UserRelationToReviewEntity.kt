/*
 * A user's relation to a review: voted up, down, neither, or wrote it.
 */
package com.weldaza.fma.core.domain

enum class UserRelationToReviewEntity { UpVote, DownVote, NoVote, Author }
