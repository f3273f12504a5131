/*
 * Holds a tag and posts an item on the default EventBus, using the item's tag as the event tag.
 */
package com.evdalix.ekinglink.jiaobiao;

import org.simple.eventbus.EventBus;

public class Item {
	
	public Item() {
	}
	public Item(String tag) {
		this.tag=tag;
	}
	public String tag="";
	
	public static void sendUnReadMessageNotify(Item item){
		EventBus.getDefault().post(item,item.tag);
	}

}
