/*
 * A single callback that takes each parsed ad message and returns a boolean.
 */
package com.jh.market.callback;

import com.jh.contact.domain.AdvertiseMessageDto;

/**
 * Receives each incoming ad message from MessageManager.
 */
public interface AdvertiseMessageHandler {
	public boolean hasMessage(AdvertiseMessageDto msgDto);
}
