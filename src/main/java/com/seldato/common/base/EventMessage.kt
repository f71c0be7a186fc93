package com.seldato.common.base

/**
 * 事件总线消息：code 区分事件，data 为附带数据
 */
class EventMessage<T>(val code: Int, val data: T?)
