/*
 * Groups LightAppItem badges into one badge. It keeps the items in a list that it exposes through
 * the raw List interface, and it reports their summed count and whether any item is new. The
 * mutating list methods register the group as a listener on each item they insert and unregister
 * it from each item they remove. Attach, detach and visibility calls are passed on to every item.
 * Any item change is answered by refreshing this group's view under its own tag.
 */
package com.evdalix.ekinglink.jiaobiao;

import android.content.Context;

import com.evdalix.ekinglink.lightapp.javabean.LightAppItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class ItemGroup extends BadgeProvider implements List , BadgeProvider.BadgeListener {

    /**
     * Casts to LightAppItem, so any other element type throws ClassCastException; the same holds
     * for add(Object) and set below.
     */
    @Override
    public void add(int index, Object object) {
        insertItem(index, (LightAppItem) object);
    }

    @Override
    public boolean add(Object object) {
        return addItem((LightAppItem) object);
    }

    @Override
    public Object get(int location) {
        return getItem(location);
    }

    @Override
    public Object remove(int location) {
        return removeItem(location);
    }

    @Override
    public Object set(int location, Object object) {
        return setItem(location, (LightAppItem) object);
    }


    /**
     * Backing store for every List method; each element is expected to have this group among its
     * listeners.
     */
    protected List<LightAppItem> items = new ArrayList<LightAppItem>();

    public ItemGroup(String tag) {
        super(tag);
    }


    /**
     * Attaching the group attaches each item through refreshAll.
     */
    @Override
    public void onAttach() {
        refreshAll();
    }


    /**
     * Calls onAttach on each item; nothing happens for an empty list.
     */
    public void refreshAll() {
        if (items != null && items.size() > 0) {
            for (LightAppItem item : items) {
                item.onAttach();
            }
        }
    }

    @Override
    public void setVisible(boolean v) {
        if (items != null && items.size() > 0) {
            for (LightAppItem item : items) {
                item.setVisible(v);
            }
        }
    }

    /**
     * Sums the items' counts, so items reporting 2 and 3 give 5; an empty group gives 0.
     */
    @Override
    public int getCount(Context context) {
        if (items != null && items.size() > 0) {
            int count = 0;
            for (LightAppItem item : items) {
                count += item.getCount(context);
            }
            return count;
        }
        return 0;
    }

    /**
     * Returns true as soon as one item reports new, without asking the rest; returns false for an
     * empty group.
     */
    @Override
    public boolean hasNew(Context context) {
        if (items != null && items.size() > 0) {
            for (LightAppItem item : items) {
                if (item.hasNew(context)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDetach() {
        if (items != null && items.size() > 0) {
            for (LightAppItem item : items) {
                item.onDetach();
            }
        }
    }

    /**
     * Called back by any item this group listens to; the group passes an Item carrying its own tag
     * to refreshView, rather than the changed item.
     */
    @Override
    public void onChanged(BadgeProvider badge) {
        refreshView(new Item(tag));
    }

    /**
     * The item is added before the listener is registered, so an out-of-range index throws without
     * touching the item's listeners.
     */
    public void insertItem(int index, LightAppItem item) {
        items.add(index, item);
        item.addListener(this);
    }

    public boolean addItem(LightAppItem item) {
        item.addListener(this);
        return items.add(item);

    }

    /**
     * Registers on every incoming item before adding them; the cast makes a non-LightAppItem
     * element throw partway through the loop.
     */
    @Override
    public boolean addAll(int index, Collection collection) {
        for (LightAppItem item : (Collection<LightAppItem>) collection) {
            item.addListener(this);
        }
        return items.addAll(index, collection);
    }

    @Override
    public boolean addAll(Collection collection) {
        for (LightAppItem item : (Collection<LightAppItem>) collection) {
            item.addListener(this);
        }
        return items.addAll(collection);
    }

    @Override
    public boolean contains(Object object) {
        return items.contains(object);
    }

    @Override
    public boolean containsAll(Collection collection) {
        return items.containsAll(collection);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0..size()-1, as the list it reads
     * does.
     */
    public LightAppItem getItem(int location) {
        return items.get(location);
    }

    @Override
    public int indexOf(Object object) {
        return items.indexOf(object);
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Iterators and subList return the backing list's own views, so changes made through them do
     * not register or unregister this group as a listener.
     */
    @Override
    public Iterator<LightAppItem> iterator() {
        return items.iterator();
    }

    @Override
    public int lastIndexOf(Object object) {
        return items.lastIndexOf(object);
    }

    @Override
    public ListIterator<LightAppItem> listIterator() {
        return items.listIterator();
    }

    @Override
    public ListIterator<LightAppItem> listIterator(int location) {
        return items.listIterator(location);
    }

    /**
     * Unregisters from the item at that position before removing it; the null check covers null
     * elements stored in the list.
     */
    public LightAppItem removeItem(int location) {
        LightAppItem item = getItem(location);
        if (item != null) {
            item.removeListener(this);
        }
        return items.remove(location);
    }

    /**
     * Objects that are not LightAppItem are removed without any listener change.
     */
    @Override
    public boolean remove(Object object) {

        if (object instanceof LightAppItem) {
            ((LightAppItem) object).removeListener(this);
        }


        return items.remove(object);
    }

    /**
     * Unregisters from each held item that the collection contains, every occurrence included,
     * before removing them.
     */
    @Override
    public boolean removeAll(Collection collection) {

        for (LightAppItem item : items) {
            if (collection.contains(item)) {
                item.removeListener(this);
            }
        }
        return items.removeAll(collection);
    }

    /**
     * Works as the inverse of removeAll: it unregisters from each held item the collection lacks,
     * since retainAll drops exactly those.
     */
    @Override
    public boolean retainAll(Collection collection) {
        for (LightAppItem item : items) {
            if (!collection.contains(item)) {
                item.removeListener(this);
            }
        }
        return items.retainAll(collection);
    }

    /**
     * Moves the listener registration from the replaced item to the new one; setting the same item
     * again unregisters it and then registers it anew.
     */
    public LightAppItem setItem(int location, LightAppItem object) {
        LightAppItem old = items.set(location, object);
        if (old != null) {
            old.removeListener(this);
        }
        object.addListener(this);
        return old;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public List<LightAppItem> subList(int start, int end) {
        return items.subList(start, end);
    }

    @Override
    public Object[] toArray() {
        return items.toArray();
    }

    @Override
    public Object[] toArray(Object[] array) {
        return items.toArray(array);
    }

    /**
     * Unregisters from every item before emptying the list, so cleared items are not left with
     * this group as a listener.
     */
    @Override
    public void clear() {
        for (LightAppItem item : items) {
            item.removeListener(this);
        }
        items.clear();

    }


}
