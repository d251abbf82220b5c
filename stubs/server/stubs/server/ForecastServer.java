/*
 * Stand-in for the weather forecast servers: the pinpoint XML feeds (https weather-api.example/combo
 * and http weather-api.example / weatherapi.example /Weather10/GetWeather10.xml, query
 * POINT=lon:lat) and the area JSON feeds (http data.example/forcast/forcast_z.json,
 * forcast_rp6h_z.json, week_z.json, query area=<code>; every area as an AREA array when absent).
 * Answers are computed from the point or area and the Japan time of the request.
 *
 * Pinpoint rule, by the whole degrees of latitude, floor(lat) mod 4:
 *   0 dry        (e.g. 36.x)  sun/cloud only, every amount 0, no push;
 *   1 light rain (e.g. 37.x)  the six 10-minute INT codes reach 1..7 mm, category 3/4;
 *   2 snow       (e.g. 34.x)  INT codes reach category 9 (heavy snow, 1-4 cm);
 *   3 heavy rain (e.g. 35.x, the default point 139.691512:35.695198) INT codes always reach
 *                30 mm or more (30～50/50～80/80mm～), so the Sonae button blinks and pushes fire.
 * Where in the 10-minute list the rain starts (slot 0..3) changes with the point and every
 * 10-minute step; the hourly list rains or snows 5 hours in every 12 (not for dry points).
 *
 * Area feeds: the latest announcement at 05:00, 11:00 or 17:00 Japan time (before 05:00, the day
 * before at 17:00). The six-hour feed also announces at 23:00, its latest from 23:00 until 04:59
 * (after midnight, the day before's); its entries start at 00-06 h of the day after that
 * announcement, and at the slot the app shows for the hour after the others. Each calendar day's
 * weather for an area is one seeded draw of (area, date), so tomorrow in forcast_z.json equals
 * entry 0 of week_z.json. Today's LOW is -9999 from the 11:00 announcement on and today's HIGH
 * from 17:00 on; SYNOP_*[1] then carries the day's value.
 */
package stubs.server;

import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SplittableRandom;

public final class ForecastServer {
    private static final ZoneId TOKYO = ZoneId.of("Asia/Tokyo");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    private static final int[] AREAS = {1100, 1200, 1400, 1710, 1900, 2100, 2300, 3110, 3210, 3310, 3410,
            3510, 3610, 4010, 4110, 4210, 4320, 4410, 4430, 4520, 4610, 4810, 4910, 5010, 5110, 5210, 5310,
            5410, 5510, 5610, 5710, 6020, 6110, 6200, 6310, 6410, 6510, 6610, 6710, 6810, 6910, 7110, 7200,
            7310, 7410, 8110, 8210, 8310, 8410, 8510, 8610, 8710, 8810, 1000, 9110, 9200, 9300, 9410};
    /** Day weather codes by wetness (dry, showers, rain), warm and cold (high ≤ 4℃). */
    private static final int[][] WARM = {{100, 101, 110, 111, 200, 201, 211}, {102, 103, 112, 113, 202, 203, 212, 213},
            {300, 301, 302, 306, 311, 313}};
    private static final int[][] COLD = {{100, 101, 200, 201}, {104, 105, 115, 204, 205, 215},
            {400, 401, 402, 403, 405}};
    private static final int DRY = 0, LIGHT = 1, SNOW = 2, HEAVY = 3;

    private Clock clock = Clock.system(TOKYO);
    private boolean failing;
    private final List<String> failNext = new ArrayList<>();

    ForecastServer() {
    }

    /** Every forecast answer is HTTP 500 while set. */
    public synchronized void setFailing(boolean failing) {
        this.failing = failing;
    }

    /** The next forecast request whose host + path contains pathPart gets HTTP 500. */
    public synchronized void failNext(String pathPart) {
        failNext.add(pathPart);
    }

    /** Time the answers are computed for; null returns to the system clock. */
    public synchronized void setClock(Clock clock) {
        this.clock = clock == null ? Clock.system(TOKYO) : clock;
    }

    synchronized StubServers.Answer answer(String host, String path, Map<String, String> q) {
        boolean fail = failing;
        for (int i = 0; i < failNext.size() && !fail; i++) {
            if ((host + path).contains(failNext.get(i))) {
                failNext.remove(i);
                fail = true;
            }
        }
        if (fail) {
            return StubServers.Answer.text(500, "text/plain", "forecast failure requested");
        }
        ZonedDateTime now = ZonedDateTime.now(clock).withZoneSameInstant(TOKYO);
        if (path.equals("/combo") || path.equals("/Weather10/GetWeather10.xml")) {
            String[] point = q.getOrDefault("POINT", "").split(":");
            try {
                return StubServers.Answer.text(200, "application/xml",
                        pointXml(Double.parseDouble(point[0]), Double.parseDouble(point[1]), now));
            } catch (RuntimeException e) {
                return StubServers.Answer.text(400, "text/plain", "POINT=lon:lat expected");
            }
        }
        if (!host.equals("data.example") || !path.startsWith("/forcast/")) {
            return StubServers.Answer.NOT_FOUND;
        }
        int[] areas = AREAS;
        if (q.containsKey("area")) {
            try {
                areas = new int[] {Integer.parseInt(q.get("area"))};
            } catch (NumberFormatException e) {
                return StubServers.Answer.text(400, "text/plain", "bad area");
            }
        }
        // Latest announcement at 05, 11 or 17 o'clock; for the six-hour feed also at 23.
        int hour = now.getHour() < 5 ? 17 : now.getHour() < 11 ? 5 : now.getHour() < 17 ? 11 : 17;
        if (path.equals("/forcast/forcast_rp6h_z.json") && (now.getHour() < 5 || now.getHour() >= 23)) {
            hour = 23;
        }
        LocalDate date = now.getHour() < 5 ? now.toLocalDate().minusDays(1) : now.toLocalDate();
        String header = "\"announced_date\":{\"date\":\"" + DATE.format(date) + "\",\"time\":\""
                + String.format("%02d:00", hour) + "\"}";
        StringBuilder sb = new StringBuilder();
        for (int area : areas) {
            sb.append(sb.length() == 0 ? "" : ",").append("{\"@attributes\":{\"code\":").append(area).append('}');
            switch (path) {
                case "/forcast/forcast_z.json": shortPeriod(sb, area, date, hour); break;
                case "/forcast/forcast_rp6h_z.json": sixHours(sb, area, date, hour); break;
                case "/forcast/week_z.json": week(sb, area, date); break;
                default: return StubServers.Answer.NOT_FOUND;
            }
            sb.append('}');
        }
        String areaJson = areas.length == 1 ? sb.toString() : "[" + sb + "]";
        String body;
        if (path.endsWith("forcast_z.json")) {
            body = "{\"header\":{" + header + "},\"FCST\":{\"AREA\":" + areaJson + "}}";
        } else if (path.endsWith("rp6h_z.json")) {
            body = "{\"header\":{" + header + "," + header.replace("announced_date", "created_date")
                    + "},\"METSrp6h\":{\"AREA\":" + areaJson + "}}";
        } else {
            body = "{\"header\":{" + header + "},\"WEEK\":{\"AREA\":" + areaJson + "}}";
        }
        return StubServers.Answer.text(200, "application/json", body);
    }

    /** One day's weather of an area: code, high, low, normal high/low, four 6-hour rain probabilities. */
    private static final class Day {
        int code, high, low;
        double normalHigh, normalLow;
        int[] prob = new int[4];

        Day(int area, LocalDate d) {
            SplittableRandom r = new SplittableRandom(area * 1_000_003L + d.toEpochDay());
            double normal = 16 + 10 * Math.cos(2 * Math.PI * (d.getDayOfYear() - 210) / 365.0) + (area - 5000) / 800.0;
            normalHigh = Math.round((normal + 4) * 10) / 10.0;
            normalLow = Math.round((normal - 4) * 10) / 10.0;
            high = (int) Math.round(normalHigh) + r.nextInt(7) - 3;
            low = (int) Math.round(normalLow) + r.nextInt(7) - 3;
            double wet = r.nextDouble();
            int kind = wet < 0.45 ? 0 : wet < 0.75 ? 1 : 2;
            int[] codes = (high <= 4 ? COLD : WARM)[kind];
            code = codes[r.nextInt(codes.length)];
            for (int i = 0; i < 4; i++) {
                prob[i] = 10 * (kind * 3 + r.nextInt(3));
            }
        }
    }

    private static void shortPeriod(StringBuilder sb, int area, LocalDate date, int hour) {
        Day today = new Day(area, date), tomorrow = new Day(area, date.plusDays(1));
        Day after = new Day(area, date.plusDays(2));
        sb.append(",\"HIGH\":{\"INT\":[").append(hour >= 17 ? -9999 : today.high).append(',').append(tomorrow.high)
                .append("]},\"LOW\":{\"INT\":[").append(hour >= 11 ? -9999 : today.low).append(',').append(tomorrow.low)
                .append("]},\"SYNOP_HIGH\":{\"FLOAT\":[").append(today.normalHigh).append(',').append((double) today.high)
                .append("]},\"SYNOP_LOW\":{\"FLOAT\":[").append(today.normalLow).append(',').append((double) today.low)
                .append("]},\"RAINPROB\":{\"INT\":[");
        for (int i = 0; i < 7; i++) {
            sb.append(i == 0 ? "" : ",").append(i < 4 ? today.prob[i] : tomorrow.prob[i - 4]);
        }
        sb.append("]},\"TELOP\":{\"INT\":[").append(today.code).append(',').append(today.code).append(',')
                .append(tomorrow.code).append(',').append(after.code).append("]}");
    }

    /** Rain probability per 6-hour slot from the announcement day's slot 1, 2 or 3, or the next day's 0 at 23:00. */
    private static void sixHours(StringBuilder sb, int area, LocalDate date, int hour) {
        int first = hour < 11 ? 1 : hour < 18 ? 2 : hour < 23 ? 3 : 4;
        int count = hour < 11 ? 7 : 6;
        sb.append(",\"TELOP\":{\"INT\":[");
        for (int k = first; k < first + count; k++) {
            sb.append(k == first ? "" : ",").append(new Day(area, date.plusDays(k / 4)).prob[k % 4]);
        }
        sb.append("]}");
    }

    /** Entry j is the announcement day + j + 1. */
    private static void week(StringBuilder sb, int area, LocalDate date) {
        StringBuilder high = new StringBuilder(), low = new StringBuilder();
        StringBuilder prob = new StringBuilder(), telop = new StringBuilder();
        for (int j = 0; j < 7; j++) {
            Day d = new Day(area, date.plusDays(j + 1));
            String sep = j == 0 ? "" : ",";
            high.append(sep).append(d.high);
            low.append(sep).append(d.low);
            prob.append(sep).append(Math.max(Math.max(d.prob[0], d.prob[1]), Math.max(d.prob[2], d.prob[3])));
            telop.append(sep).append(d.code);
        }
        sb.append(",\"HIGH\":{\"FLOAT\":[").append(high).append("]},\"LOW\":{\"FLOAT\":[").append(low)
                .append("]},\"RAINPROB\":{\"INT\":[").append(prob).append("]},\"TELOP\":{\"INT\":[").append(telop)
                .append("]}");
    }

    /** Pinpoint XML: six 10-minute INT codes (3-hour table), then 26 hours of 1-hour codes. */
    private static String pointXml(double lon, double lat, ZonedDateTime now) {
        ZonedDateTime announced = now.truncatedTo(ChronoUnit.HOURS).plusMinutes(now.getMinute() / 10 * 10);
        long seed = 31L * Math.round(lon * 1e4) + Math.round(lat * 1e4);
        int kind = Math.floorMod((int) Math.floor(lat), 4);
        SplittableRandom r = new SplittableRandom(seed * 1_000_003L + announced.toEpochSecond() / 600);
        int start = r.nextInt(4);
        int[] ints = new int[6];
        for (int k = 0; k < ints.length; k++) {
            int j = k - start;
            if (kind == DRY) {
                ints[k] = r.nextBoolean() ? 1 : 3;
            } else if (kind == LIGHT) {
                ints[k] = j < 0 ? 3 : 11 + r.nextInt(7);
            } else if (kind == SNOW) {
                ints[k] = j < 0 ? 7 : 52 + r.nextInt(4);
            } else {
                ints[k] = j < 0 ? 10 : j == 0 ? 15 : j == 1 ? 21 : 22 + r.nextInt(3);
            }
        }
        ZonedDateTime firstHour = announced.truncatedTo(ChronoUnit.HOURS);
        int[] tenki = new int[26];
        for (int i = 0; i < tenki.length; i++) {
            ZonedDateTime t = firstHour.plusHours(i);
            long abs = t.toEpochSecond() / 3600;
            SplittableRandom h = new SplittableRandom(seed * 7919 + abs);
            boolean wet = kind != DRY && Math.floorMod(abs + seed, 12) < 5;
            if (!wet) {
                tenki[i] = t.getHour() >= 6 && t.getHour() < 18 && h.nextBoolean() ? 10 : 21 + h.nextInt(2);
            } else if (kind == LIGHT) {
                tenki[i] = new int[] {31, 41, 32}[h.nextInt(3)];
            } else if (kind == SNOW) {
                tenki[i] = 51 + h.nextInt(3);
            } else {
                tenki[i] = 33 + h.nextInt(4);
            }
        }
        String what = kind == SNOW ? "雪" : "雨";
        String advice = kind == HEAVY ? "大雨に警戒してください。" : kind == SNOW ? "路面の凍結に注意してください。"
                : "傘をお持ちください。";
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<weather><header>"
                + "<announced_date><date>" + DATE.format(announced) + "</date><time>" + TIME.format(announced)
                + "</time></announced_date></header>\n<POINT>");
        for (int code : ints) {
            xml.append("<INT>").append(code).append("</INT>");
        }
        xml.append("</POINT>\n<extra><datetime>");
        for (int i = 0; i < tenki.length; i++) {
            xml.append("<datetime>").append(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss")
                    .format(firstHour.plusHours(i))).append("</datetime>");
        }
        xml.append("</datetime>\n<tenki>");
        for (int code : tenki) {
            xml.append("<int>").append(code).append("</int>");
        }
        xml.append("</tenki>\n");
        // comment1: the 10-minute rows; comment7/13/19: hourly rows 6-11, 12-17, 18 on (tenki 2-7, 8-13, 14-25).
        String c1 = "この先1時間は" + what + "の心配はありません。";
        for (int k = 0; k < ints.length; k++) {
            if (ints[k] >= 11) {
                int max = 0;
                for (int code : ints) {
                    max = Math.max(max, code);
                }
                String strength = kind == HEAVY ? "非常に激しい" : kind == LIGHT && max >= 15 ? "強い" : "";
                c1 = (k == 0 ? "現在、" : TIME.format(announced.plusMinutes(10 * (k + 1))) + "頃から") + strength
                        + what + (k == 0 ? "が降っています。" : "が降り出す見込みです。") + advice;
                break;
            }
        }
        xml.append("<comment1><short>").append(c1).append("</short></comment1>\n");
        int[][] ranges = {{7, 2, 8}, {13, 8, 14}, {19, 14, 26}};
        for (int[] range : ranges) {
            String c = firstHour.plusHours(range[1]).getHour() + "時から" + firstHour.plusHours(range[2]).getHour()
                    + "時までは" + what + "の心配はなさそうです。";
            for (int i = range[1]; i < range[2]; i++) {
                if (tenki[i] >= 31) {
                    c = (i > range[1] || tenki[i - 1] < 31 ? firstHour.plusHours(i).getHour() + "時頃から" + what
                            + "の見込みです。" : what + "が続く見込みです。") + advice;
                    break;
                }
            }
            xml.append("<comment").append(range[0]).append("><short>").append(c).append("</short></comment")
                    .append(range[0]).append(">\n");
        }
        return xml.append("</extra></weather>\n").toString();
    }
}
