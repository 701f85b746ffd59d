package com.drarerex.frame.model.entity.jsonapi

/**
 * A json:api page: its data, links (links.next) and meta (meta.pagination.totalCount).
 */
open class FramePaginationHolderModel<D, L : FrameLinkJsonApi, M : FrameMetaJsonApi, I>(
    val paginatedData: D,
    val linkJsonApi: L? = null,
    val metaJsonApi: M? = null,
    val included: I? = null
)

open class FrameLinkJsonApi(val next: String? = null)

open class FrameMetaJsonApi(val pagination: FramePagination? = null)

open class FramePagination(val totalCount: Int? = null)
