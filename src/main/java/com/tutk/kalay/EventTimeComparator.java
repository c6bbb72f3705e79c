/*
 * Comparator over event items keyed on each item's time in milliseconds, descending.
 */
package com.tutk.kalay;

import java.util.Comparator;

/**
 * Orders events newest first.
 */
class EventTimeComparator implements Comparator<EventListActivity.EventItem> {
    final EventListMessageHandler handler;

    EventTimeComparator(EventListMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public int compare(EventListActivity.EventItem a, EventListActivity.EventItem b) {
        long ta = a.time.getTimeInMillis();
        long tb = b.time.getTimeInMillis();
        // Explicit comparison, because subtracting longs and casting to int could overflow.
        return ta < tb ? 1 : (ta > tb ? -1 : 0);
    }
}
