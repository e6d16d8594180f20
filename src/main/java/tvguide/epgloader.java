/*
 * Builds the in-memory guide from the IPTV channels stored for the current user. Each channel
 * becomes an epgchannel linked to its neighbours and is filled with epgevent objects made from its
 * epgdb rows. Gaps are padded with To Be Announced fillers, so each channel covers at least eight
 * days before today's UTC midnight to eight days after, hour by hour where no data exists. Events
 * are both chained through next and previous links and added to the channel with addEvent.
 * HomeFragment.mx3epgDb must be set before LoadEPG runs.
 */
package tvguide;

import android.database.Cursor;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import home.HomeFragment;

import java.util.List;
import java.util.Map;

import org.calribex.mobile.Global;

import vod.GridItems;

public class epgloader {

	public static Map<epgchannel, List<epgevent>> LoadEPG() {
		// A LinkedHashMap keeps channels in the order the database returned them; a null channel
		// list yields an empty map.
		Map<epgchannel, List<epgevent>> epgData = Maps.newLinkedHashMap();

		List<epgevent> events;
        epgchannel channel = null;
		List<GridItems> iptvChannelItems =
				DemoApplication.getDatabaseHelper().
						getIptvChannels(Global.getUser().getServerUsername(),"table_iptv_channels");


		if(iptvChannelItems!=null) {
			for ( int i = 0; i < iptvChannelItems.size(); i++) {
				// The loop index becomes the channel's position; the id is parsed as a long, so a
				// non-numeric id throws NumberFormatException.
				epgchannel newChannel = new epgchannel(iptvChannelItems.get(i).getChannelicon(),
						iptvChannelItems.get(i).getTitle(), Long.parseLong(iptvChannelItems.get(i).getId()), i);

				if(channel != null) {
					channel.setNextChannel(newChannel);
					newChannel.setPreviousChannel(channel);
				}
				channel = newChannel;
				events = createEvents(channel, Long.parseLong(iptvChannelItems.get(i).getId()));

				epgData.put(newChannel, events);
			}
		}

		return epgData;
	}

	private static List<epgevent> createEvents(epgchannel epgChannel, Long channelId) {
		List<epgevent> epgData = Lists.newArrayList();
		long startepgtime = 0;
		long endepgtime = 0;

		epgevent previousEvent = null;
		// Rows arrive sorted by start time, which the filler logic depends on.
		Cursor programList = HomeFragment.mx3epgDb.getProgramData(channelId);
		int rowCount = programList.getCount();
		if(rowCount != 0) {
			boolean firstEntry = false;
			previousEvent = null;

			programme prog = null;
			long scheduleId = 0;
			while (programList.moveToNext()) {
				prog = new programme();
				prog.setprogramid(programList.getInt(programList
						.getColumnIndex("ProgramId")));
				prog.setchannelid(programList.getInt(programList
						.getColumnIndex("ChannelId")));
				// Stored times are epoch seconds; they are scaled to milliseconds with *1000L when
				// events are built.
				prog.setstartTime(programList.getInt(programList
						.getColumnIndex("startTime")));
				prog.setendTime(programList.getInt(programList
						.getColumnIndex("endTime")));
				prog.setshowName(programList.getString(programList
						.getColumnIndex("name")));
				prog.setsynopsis(programList.getString(programList
						.getColumnIndex("desc")));
				prog.setimageurl(programList.getString(programList
						.getColumnIndex("image")));
				prog.setbgimageurl(programList.getString(programList
						.getColumnIndex("bgImage")));
				prog.setscheduleid(programList.getInt(programList
						.getColumnIndex("scheduleId")));
				prog.setndvrexpiry(programList.getInt(programList
						.getColumnIndex("ndvrExpiry")));
				prog.setrecstatus(programList.getInt(programList
						.getColumnIndex("recStatus")));
				prog.setismp4(programList.getInt(programList
						.getColumnIndex("isMP4")));
				prog.setishls(programList.getInt(programList
						.getColumnIndex("isHLS")));
				prog.setisNDVR(programList.getInt(programList
						.getColumnIndex("isNDVR")));
				if (!firstEntry) {
					//Add blank events before First Entry.
					firstEntry = true;
					long now = System.currentTimeMillis();
					String nonAvailProgUrl = epgChannel.getImageURL();

					String nonAvailProgbgUrl = epgChannel.getImageURL();

					long curParsedTime = now / 1000L;
					// curTimeSec is the number of seconds since today's UTC midnight, so
					// subtracting it leaves curParsedTime at that midnight.
					long curTimeSec = curParsedTime % 86400L;
					curParsedTime -= curTimeSec;
					// start 8 days before today, one event per hour
					long startTimestamp = (curParsedTime - 8*3600*24) * 1000L;
					long hourStep = 0;
					previousEvent = null;
					// The count is capped at 192 plus the hours elapsed today, so leading fillers
					// reach at most the current hour, and the last one is cut off at the first
					// programme. With T as the start and a programme at T+2.5h, fillers cover T to
					// T+1h, T+1h to T+2h and T+2h to T+2.5h; the next start, T+3h, is past the
					// programme, so the loop ends.
					for (int i = 0; i < ((curTimeSec / 3600 )+ 192); i++) {
						startTimestamp += hourStep;
						if(startTimestamp > (prog.getstartTime()*1000L))
							break;
						long endTimestamp = (startTimestamp + 3600000); //i(hr_time) * millisecond
						if(endTimestamp > (prog.getstartTime()*1000L))
							endTimestamp = (prog.getstartTime()*1000L);
						epgevent event = new epgevent(
								epgChannel,
								startTimestamp,
								endTimestamp,
								"To Be Announced", "", nonAvailProgUrl, nonAvailProgbgUrl, 0,0,0);

						if(previousEvent != null) {
							previousEvent.setNextEvent(event);
							event.setPreviousEvent(previousEvent);
						}

						epgData.add( event );
						epgChannel.addEvent(event);
						previousEvent = event;
						hourStep = 3600000;
					}
				}
				// When the previous event ends before this programme starts, a single filler spans
				// the whole gap rather than hourly pieces; overlapping programmes get no filler
				// and are simply chained.
				if (previousEvent != null
						&& previousEvent.getEnd() < (prog.getstartTime() * 1000L)) {
					//Add blank events in between Entries if not available
					long startTimestamp = previousEvent.getEnd();
					long endTimestamp = (prog.getstartTime()*1000L);

					String nonAvailProgUrl = epgChannel.getImageURL();
					String nonAvailProgbgUrl = epgChannel.getImageURL();
					epgevent event = new epgevent(
							epgChannel,
							startTimestamp,
							endTimestamp,
							"To Be Announced", " ", nonAvailProgUrl, nonAvailProgbgUrl, 0,scheduleId,0);

					if(startepgtime == 0 || startTimestamp < startepgtime)
						startepgtime = startTimestamp;
					if(endepgtime == 0 || endTimestamp > endepgtime)
						endepgtime = endTimestamp;
					previousEvent.setNextEvent(event);
					event.setPreviousEvent(previousEvent);
					epgData.add( event );
					epgChannel.addEvent(event);
					previousEvent = event;
				}

				long startTimestamp = (prog.getstartTime()*1000L);
				long endTimestamp = (prog.getendTime()*1000L);
				String programUrl = prog.getimageurl();
				String programbgUrl = prog.getbgimageurl();
				String title = prog.getshowName();
				String desc = prog.getsynopsis();
				scheduleId = prog.getscheduleid();
				int isNdvr = prog.getisNDVR();
				epgevent event = new epgevent(
						epgChannel,
						startTimestamp,
						endTimestamp,
						title, desc, programUrl, programbgUrl,1,scheduleId,isNdvr);

				// endepgtime tracks the latest end among programmes and gap fillers and later
				// anchors the trailing fillers.
				if(startepgtime == 0 || startTimestamp < startepgtime)
					startepgtime = startTimestamp;
				if(endepgtime == 0 || endTimestamp > endepgtime)
					endepgtime = endTimestamp;
				if(previousEvent != null) {
					previousEvent.setNextEvent(event);
					event.setPreviousEvent(previousEvent);
				}

				epgData.add( event );
				epgChannel.addEvent(event);
				previousEvent = event;
			}
		} else {
			//Add blank events.
			long now = System.currentTimeMillis();
			String nonAvailProgUrl = epgChannel.getImageURL();
			String nonAvailProgbgUrl = epgChannel.getImageURL();

			long curParsedTime = now / 1000L;
			curParsedTime -= curParsedTime % 86400L;
			curParsedTime -= 8*3600*24;	// 8 days before
			long startTimestamp = curParsedTime * 1000L;
			long hourStep = 0;
			previousEvent=null;
			// 384 hourly fillers cover sixteen days, from eight days before today's midnight to
			// eight days after.
			for (int i = 0; i < 384; i++) {
				startTimestamp += hourStep;
				long endTimestamp = (startTimestamp + 3600000); //i(hr_time) * millisecond
				epgevent event = new epgevent(
						epgChannel,
						startTimestamp,
						endTimestamp,
						"To Be Announced", "" ,nonAvailProgUrl, nonAvailProgbgUrl, 0,0,0);

				if(previousEvent != null) {
					previousEvent.setNextEvent(event);
					event.setPreviousEvent(previousEvent);
				}

				epgData.add( event );
				epgChannel.addEvent(event);
				previousEvent = event;
				hourStep = 3600000;
			}
		}
		programList.close();

		// Add remaining blank events if there are any.
		if(rowCount!=0) {
			long now = System.currentTimeMillis();
			String nonAvailProgUrl = epgChannel.getImageURL();
			String nonAvailProgbgUrl = epgChannel.getImageURL();

			long curParsedTime = now / 1000L;
			// curParsedTime becomes today's UTC midnight in milliseconds, the base for counting
			// the trailing hours.
			curParsedTime -= curParsedTime % 86400L;
			curParsedTime *= 1000L;

			// pad the last programme up to the next full hour
			long secondsPastHour = endepgtime % 3600000L / 1000L;
			if (secondsPastHour > 0) {
				long remEndTimestamp = endepgtime + (3600L - secondsPastHour) * 1000L;

				epgevent event = new epgevent(
						epgChannel,
						endepgtime,
						remEndTimestamp,
						"To Be Announced", " ",nonAvailProgUrl, nonAvailProgbgUrl, 0,0,0);
				if (previousEvent != null) {
					previousEvent.setNextEvent(event);
					event.setPreviousEvent(previousEvent);
				}
				epgData.add(event);
				epgChannel.addEvent(event);
				previousEvent = event;
				endepgtime = remEndTimestamp;
			}

			// fill the remaining up to 8 days from today
			long remStartTimestamp = endepgtime;
			long hourStep = 0;
			// Counts whole hours from today's midnight to the padded end, and fillers are added
			// until 192 hours (eight days) is reached. An end at midnight+30h gets 162 fillers,
			// and an end already past 192 hours gets none.
			long hoursEntered = (remStartTimestamp-curParsedTime)/(3600*1000);	// current number of hours entered
			while (hoursEntered < 192) {
				// hourStep is zero on the first pass, so the first filler starts exactly at
				// endepgtime.
				remStartTimestamp += hourStep;
				long remEndTimestamp = (remStartTimestamp + 3600000);
				epgevent event = new epgevent(
						epgChannel,
						remStartTimestamp,
						remEndTimestamp,
						"To Be Announced", " ",nonAvailProgUrl, nonAvailProgbgUrl, 0,0,0);
				if (previousEvent != null) {
					previousEvent.setNextEvent(event);
					event.setPreviousEvent(previousEvent);
				}
				epgData.add(event);
				epgChannel.addEvent(event);
				previousEvent = event;
				hoursEntered++;
				hourStep = 3600000;
			}
		}
		return epgData;
	}
}
