/*
 * Declares no methods; Message implements it only as a type marker.
 */
package com.normebex.mytime.mobile.model;

public interface ILiveChatListMessageProcessor {

}
