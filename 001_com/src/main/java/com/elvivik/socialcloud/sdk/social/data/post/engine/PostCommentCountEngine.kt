package com.elvivik.socialcloud.sdk.social.data.post.engine

import com.syvavia.ekosdk.internal.data.UserDatabase
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.math.max

object PostCommentCountEngine {
    private const val BATCH_SIZE = 50

    // Queue to hold pending tasks
    private val taskQueue = ConcurrentLinkedQueue<CommentChangeTask>()

    // Tracker for each post's latest comment created timestamp, comment count, and created/deleted/pending comment IDs
    private val commentChangeTrackers =
        mutableMapOf<String, CommentChangeTracker>()

    // Flag to indicate if the engine is processing tasks
    private var isProcessing = false

    @Synchronized
    fun queueCommentChangeTask(task: CommentChangeTask) {
        taskQueue.add(task)
        // Runs on the caller's thread under this object's lock. Nested calls return early because
        // isProcessing is set.
        processCommentChangeTasks()
    }

    /**
     * Processes the tasks in the queue in batches.
     * Tasks accumulate state in the trackers, then after the batch is processed, we update DB for every post that changed.
     */
    @Synchronized
    private fun processCommentChangeTasks() {
        // If already processing, skip
        if (isProcessing) return

        // Mark as processing
        isProcessing = true

        // A set, so each post is written to the DB once per batch however many tasks touch it.
        val postsToUpdate = mutableSetOf<String>()

        var processedCount = 0
        // Process tasks in the queue
        while (processedCount < BATCH_SIZE && taskQueue.isNotEmpty()) {
            // The null check ends the loop cleanly if the queue is drained after the isNotEmpty
            // check.
            val task = taskQueue.poll() ?: break
            val postId = task.postId
            when (task) {
                // If the task is a reset task, record tracker without clearing all queued state.
                is ResetTask -> {
                    if (processResetTaskInternal(task)) postsToUpdate.add(postId)
                }
                // If the task is a create task, add the comment to the post's created comment IDs
                is CreateTask -> {
                    if (processCreateTaskInternal(task)) postsToUpdate.add(postId)
                }
                is ApproveTask -> {
                    if (processApproveTaskInternal(task)) postsToUpdate.add(postId)
                }
                // If the task is a delete task, record the deletion in the post's tracker
                is DeleteTask -> {
                    if (processDeleteTaskInternal(task)) postsToUpdate.add(postId)
                }
            }
            processedCount++
        }

        // If there are posts to update, write the new counts to the DB
        postsToUpdate.forEach { publishUpdate(it) }

        // Reset processing flag
        isProcessing = false

        // If there are remaining tasks, continue processing the next batch
        if (taskQueue.isNotEmpty()) {
            // Drains the rest in further batches of BATCH_SIZE, each followed by its own DB
            // writes.
            processCommentChangeTasks()
        }
    }

    /**
     * Replaces the server baseline and drops local created/deleted IDs. Pending authored IDs
     * survive because the server count excludes them.
     */
    private fun processResetTaskInternal(task: ResetTask): Boolean {
        // Keep pending authored comments across resets
        val carriedPendingAuthored = commentChangeTrackers[task.postId]?.pendingAuthoredCommentIds ?: mutableSetOf()

        // Initialize tracker for the post with provided values
        val tracker =
            CommentChangeTracker(task.latestCreatedAt, task.serverCommentCount, pendingAuthoredCommentIds = carriedPendingAuthored)
        commentChangeTrackers[task.postId] = tracker
        return true
    }

    private fun processCreateTaskInternal(task: CreateTask): Boolean {
        // Tasks for a post with no tracker are dropped, since there is no baseline to apply them
        // to.
        val tracker = commentChangeTrackers[task.postId] ?: return false

        // Ignore any create tasks with createdAt less than the latestCommentCreatedAt
        if (task.createdAt.isBefore(tracker.latestCommentCreatedAt)) return false

        // Ignore duplicate create events for the same comment.
        if (tracker.createdCommentIds.contains(task.commentId)) return false

        // Clears stale deleted and pending marks so the comment is counted once, as created.
        tracker.deletedCommentIds.remove(task.commentId)
        tracker.pendingAuthoredCommentIds.remove(task.commentId)
        // If createdAt is not before latestCommentCreatedAt, add to the createdCommentIds set
        tracker.createdCommentIds.add(task.commentId)
        return true
    }

    private fun processApproveTaskInternal(task: ApproveTask): Boolean {
        val tracker = commentChangeTrackers[task.postId] ?: return false

        // Returns true only when a count changed. An already created comment changes the total
        // only if it was also pending.
        val wasPendingAuthored = tracker.pendingAuthoredCommentIds.remove(task.commentId)
        // An approval after a delete cancels the delete instead of adding to created.
        if (tracker.deletedCommentIds.remove(task.commentId)) return true
        if (tracker.createdCommentIds.contains(task.commentId)) return wasPendingAuthored

        tracker.createdCommentIds.add(task.commentId)
        return true
    }

    private fun processDeleteTaskInternal(task: DeleteTask): Boolean {
        val tracker = commentChangeTrackers[task.postId] ?: return false

        // If comment was created, remove it from created comments set.
        if (tracker.createdCommentIds.remove(task.commentId)) {
            return true
        }

        // If already deleted, avoid duplicate delta accumulation.
        if (tracker.deletedCommentIds.contains(task.commentId)) {
            return false
        }

        // Otherwise, track it as deleted.
        tracker.deletedCommentIds.add(task.commentId)
        return true
    }

    private fun computePublicCommentCount(postId: String): Int {
        val tracker = commentChangeTrackers[postId] ?: return 0
        // For example, server 10, created 2, deleted 1 gives 11. It is clamped at 0.
        val publicCount = tracker.serverCommentCount + tracker.createdCommentIds.size - tracker.deletedCommentIds.size
        return max(0, publicCount)
    }

    private fun computeCommentCount(postId: String): Int {
        val tracker = commentChangeTrackers[postId] ?: return 0
        val totalCount = tracker.serverCommentCount +
            tracker.createdCommentIds.size -
            tracker.deletedCommentIds.size +
            tracker.pendingAuthoredCommentIds.size
        return max(0, totalCount)
    }

    // Publish the update to the DB.
    private fun publishUpdate(postId: String) {
        val commentCount = computeCommentCount(postId)
        val publicCount = computePublicCommentCount(postId)
        // Usually equals the pending set size. Clamping can shrink it, e.g. server 0, deleted 3,
        // pending 2 gives total 0 and public 0, so pending 0.
        val pendingCommentsCount = commentCount - publicCount
        UserDatabase.get().postDao().updateLocalCommentCount(postId, commentCount, pendingCommentsCount)
    }

    @Synchronized
    fun clear() {
        taskQueue.clear()
        commentChangeTrackers.clear()
        // Resetting the flag lets the next queued task start a fresh run.
        isProcessing = false
    }

    /**
     * Adds a pending authored comment ID to the tracker if it hasn't been seen as created yet.
     * Pending authored comment IDs are carried over across reset tasks.
     */
    @Synchronized
    fun addPendingAuthoredComment(postId: String, commentId: String) {
        val tracker = commentChangeTrackers[postId] ?: return
        // If it is already counted as created, no need to track it as pending
        if (tracker.createdCommentIds.contains(commentId)) return

        // add returns false for a duplicate ID, which skips a redundant DB write.
        if (tracker.pendingAuthoredCommentIds.add(commentId)) {
            publishUpdate(postId)
        }
    }

    @Synchronized
    fun reconcileApprovedComment(postId: String, commentId: String) {
        val tracker = commentChangeTrackers[postId] ?: return
        if (tracker.pendingAuthoredCommentIds.remove(commentId)) {
            publishUpdate(postId)
        }
    }

    /**
     * Exposes the local comment count (server count + local created - local deleted, plus pending authored
     * comments when [includePending] is true) for the post.
     */
    @Synchronized
    internal fun getLocalCommentCount(postId: String, includePending: Boolean = true): Int {
        return if (includePending) computeCommentCount(postId) else computePublicCommentCount(postId)
    }

    @Synchronized
    fun removePendingAuthoredComment(postId: String, commentId: String) {
        val tracker = commentChangeTrackers[postId] ?: return
        if (tracker.pendingAuthoredCommentIds.remove(commentId)) {
            publishUpdate(postId)
        }
    }
}
