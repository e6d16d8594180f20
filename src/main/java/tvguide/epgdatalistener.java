/*
 * Hands incoming guide data to an Epg, then has it recalculate and redraw, so the redraw uses the
 * new data.
 */
package tvguide;

public class epgdatalistener
{
    private Epg vepg;

    public epgdatalistener(Epg e)
    {
        vepg=e;
    }

    public void processData(epgdata ed)
    {
        vepg.setepgdata(ed);
        vepg.recalculateAndRedraw(null,false);
    }
}
