/*
 * Exception type that carries only a message and adds no fields or behaviour.
 */
package com.seldelix.gatewayimpl

class ProfileEmptyException(message: String) : Exception(message)
