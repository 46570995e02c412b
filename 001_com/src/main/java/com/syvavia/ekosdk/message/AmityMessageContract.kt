package com.syvavia.ekosdk.message

import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.elvivik.socialcloud.sdk.helper.core.mention.AmityMentionee
import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionMap
import com.google.gson.JsonObject

import org.joda.time.DateTime

/**
 * Read-only view of a message: every member is a val. Only parentId, user and metadata are
 * nullable. Every other member always holds a value, including editedAt, so callers need no null
 * checks on them. That also covers the mentionees and myReactions lists, which are typed non-null,
 * so callers can iterate them directly.
 */
interface AmityMessageContract {

  /**
   * the id of the message
   */
  val messageId: String

  /**
   * the id of the channel
   */
  val channelId: String

  /**
   * the ID of the user, who send the message
   */
  val userId: String

  /**
   * The message which is the parent of the current message if there is any
   */
  val parentId: String?

  /**
   * the segment of the message within the channel
   */
  val channelSegment: Int

  /**
   * The total number of child messages associated with the message
   */
  val childrenNumber: Int

  /**
   * the date time at which the message was edited
   */
  val editedAt: DateTime

  /**
   * whether or not the message has been deleted
   */
  val isDeleted: Boolean

  /**
   * the number of user who read a message within the channel
   */
  val readByCount: Int

  /**
   * the number of flags on the message
   */
  val flagCount: Int

  /**
   * the tags of the message
   */
  val tags: AmityTags

  /**
   * return emoji name that currently user react to this message
   */
  val myReactions: List<String>

  /**
   * the map of reactions that added to a message
   */
  val reactionMap: AmityReactionMap

  /**
   * the number of reactions on the message
   */
  val reactionCount: Int

  /**
   * the type of data
   */
  val dataType: AmityMessage.DataType

  /**
   * the date time at which the message was created
   */
  val createdAt: DateTime

  /**
   * the date time at which the message was updated
   */
  val updatedAt: DateTime

  /**
   * the user, who send the message
   */
  val user: AmityUser?

  /**
   * the content data of the message
   */
  val data: AmityMessage.Data

  /**
   * the state of message
   */
  val state: AmityMessage.State

  /**
   * whether the message content has been edited or not
   */
  val isEdited: Boolean

  /**
   * whether or not the current user has flagged a message
   */
  val isFlaggedByMe: Boolean

  /**
   * return metadata that made from json payload
   */
  val metadata: JsonObject?

  /**
   * the list of users mentioned in the message
   */
  val mentionees: List<AmityMentionee>
}
