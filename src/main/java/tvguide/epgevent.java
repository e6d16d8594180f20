/*
 * Holds one guide slot on a channel: start and end in epoch milliseconds, texts, image links, an
 * availability flag, a schedule id and an NDVR flag. epgloader passes 1 as the flag for stored
 * programmes and 0 for To Be Announced fillers. Everything except selected and the neighbour links
 * is fixed at construction. setNextEvent and setPreviousEvent let epgloader chain a channel's
 * events into a doubly linked list in time order.
 */
package tvguide;

public class epgevent {

	private final epgchannel channel;
	private final long start;
	private final long end;
	private final String title;
	public boolean selected;
	private final String description;
	private final String programUrl;
	private final String programbgUrl;
	private final int eventavail;
	private final long scheduleId;
	private final int isNDVR;

	public epgchannel getChannel() {
		return channel;
	}

	public epgevent( epgchannel chan, long epgstart, long epgend, String title, String description, String url, String Burl, int avail,long scheduleId,int isNDVR) {
		channel = chan;
		start = epgstart;
		end = epgend;
		this.title = title;
		this.description = description;
		this.programUrl = url;
		this.programbgUrl = Burl;
		this.eventavail = avail;
		this.scheduleId = scheduleId;
		this.isNDVR = isNDVR;
	}
	
	public long getStart() {
		return start;
	}
	
	public long getEnd() {
		return end;
	}

	public int getEventAvail() {
		return eventavail;
	}
	public String getProgramUrl(){
		return programUrl;
	}
	public String getProgrambgUrl(){
		return programbgUrl;
	}
	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public boolean isCurrent() {
		long time = System.currentTimeMillis()/1000L;
		// Both ends are compared in whole seconds and inclusively; an event from 5000 to 8999 ms
		// counts as current at seconds 5 through 8.
		return time >= (start/1000L) && time <= (end/1000L);
	}

	public boolean isSelected() {
		return selected;
	}

	public int isNDVRAvailable(){
		return isNDVR;
	}

	private epgevent nextEvent;
	private epgevent previousEvent;
	public void setNextEvent( epgevent e) {nextEvent = e; }
	public epgevent getNextEvent() {return nextEvent;}
	public void setPreviousEvent( epgevent e) {previousEvent = e; }
	public epgevent getPreviousEvent() {return previousEvent; }
    public long getScheduleId(){
        return scheduleId;
    }
}
