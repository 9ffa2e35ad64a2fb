/*
 * Orders chat room users by name through Kotlin's compareValues, which places null names before
 * any name.
 */
package de.norlania.chatlist.adapter;

import de.norlania.f3.models.ChatRoomUserInfo;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class UserNameComparator<T> implements Comparator<T> {
	@Override
	public final int compare(T t, T t2) {
		return ComparisonsKt.compareValues(((ChatRoomUserInfo) t).getName(), ((ChatRoomUserInfo) t2).getName());
	}
}
