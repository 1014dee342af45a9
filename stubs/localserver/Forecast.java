/*
 * Part of the local server that stands in for the outside services (see LocalServer): the Dark
 * Sky-like forecast, computed from latitude, longitude and time alone. Temperature follows
 * latitude, season and hour; clouds, humidity and wind follow a smooth pseudo-random series seeded
 * by the place; rain chance follows clouds and humidity; summary and icon follow the values. Units
 * as Dark Sky's "us": °F, mph, inches per hour, hPa; times in seconds.
 */
package localserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Forecast {
    private static final int HOURS = 49;
    private static final int DAYS = 8;
    private static final long KNOT = 6 * 3600;

    private final double lat, lng;
    private final ZoneId zone;

    private Forecast(double lat, double lng, ZoneId zone) {
        this.lat = lat;
        this.lng = lng;
        this.zone = zone;
    }

    /**
     * now: the moment of "currently". A time request (atTime) starts the hours at that day's
     * midnight, as Dark Sky's time machine does; otherwise they start at the current hour.
     */
    static Map<String, Object> build(double lat, double lng, long now, boolean atTime, String zoneId) {
        Forecast f = new Forecast(lat, lng, ZoneId.of(zoneId));
        ZonedDateTime local = Instant.ofEpochSecond(now).atZone(f.zone);
        long dayStart = local.toLocalDate().atStartOfDay(f.zone).toEpochSecond();
        long hourStart = atTime ? dayStart : now - Math.floorMod(now, 3600L);
        List<Object> hours = new ArrayList<>();
        for (int i = 0; i < HOURS; i++) hours.add(f.point(hourStart + i * 3600L, true));
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < DAYS; i++) days.add(f.day(local.toLocalDate().plusDays(i)));
        Map<String, Object> current = f.point(now, false);
        double offset = f.zone.getRules().getOffset(Instant.ofEpochSecond(now)).getTotalSeconds() / 3600.0;
        return LocalServer.map("latitude", lat, "longitude", lng, "timezone", zoneId, "offset", offset,
                "currently", current,
                "hourly", LocalServer.map("summary", summaryOf(hours), "icon", iconOf(hours), "data", hours),
                "daily", LocalServer.map("summary", summaryOf(days), "icon", iconOf(days), "data", days));
    }

    /** The conditions at time t (seconds). */
    private Map<String, Object> point(long t, boolean withOzone) {
        double temp = temperature(t);
        double cloud = noise(t, 1);
        double humidity = clamp(0.3 + 0.45 * noise(t, 2) + 0.25 * cloud, 0, 1);
        double wind = 1 + 24 * Math.pow(noise(t, 3), 1.5);
        double chance = rainChance(cloud, humidity);
        double intensity = chance > 0.3 ? (chance - 0.3) * 0.12 : 0;
        long[] sun = sunTimes(Instant.ofEpochSecond(t).atZone(zone).toLocalDate());
        boolean day = t >= sun[0] && t < sun[1];
        double uv = day ? 11 * Math.sin(Math.PI * (t - sun[0]) / (sun[1] - sun[0]))
                * Math.cos(Math.toRadians(Math.abs(lat - declination(t)))) * (1 - 0.6 * cloud) : 0;
        Map<String, Object> m = LocalServer.map("time", t);
        describe(m, temp, cloud, humidity, wind, chance, day);
        m.put("precipIntensity", round(intensity, 4));
        m.put("precipProbability", round(chance, 2));
        m.put("precipType", precipType(temp));
        m.put("temperature", round(temp, 2));
        m.put("apparentTemperature", round(apparent(temp, humidity, wind), 2));
        m.put("dewPoint", round(dewPoint(temp, humidity), 2));
        m.put("humidity", round(humidity, 2));
        m.put("pressure", round(1000 + 26 * noise(t, 4), 1));
        m.put("windSpeed", round(wind, 2));
        m.put("windBearing", (int) (360 * noise(t, 5)) % 360);
        m.put("cloudCover", round(cloud, 2));
        m.put("uvIndex", (int) Math.round(Math.max(0, uv)));
        if (withOzone) m.put("ozone", round(250 + 120 * noise(t, 6), 1));
        return m;
    }

    /** One day: the values at its middle, with the extremes and the sun and moon of that date. */
    private Map<String, Object> day(LocalDate date) {
        long start = date.atStartOfDay(zone).toEpochSecond();
        long end = date.plusDays(1).atStartOfDay(zone).toEpochSecond();
        Map<String, Object> m = point(start + (end - start) / 2, true);
        double max = -999, min = 999, apparentMax = -999, chance = 0, intensity = 0;
        for (long t = start; t < end; t += 3600) {
            double temp = temperature(t);
            double cloud = noise(t, 1);
            double humidity = clamp(0.3 + 0.45 * noise(t, 2) + 0.25 * cloud, 0, 1);
            max = Math.max(max, temp);
            min = Math.min(min, temp);
            apparentMax = Math.max(apparentMax, apparent(temp, humidity, 1 + 24 * Math.pow(noise(t, 3), 1.5)));
            chance = Math.max(chance, rainChance(cloud, humidity));
            intensity += rainChance(cloud, humidity) > 0.3 ? (rainChance(cloud, humidity) - 0.3) * 0.12 / 24 : 0;
        }
        long[] sun = sunTimes(date);
        describe(m, (max + min) / 2, (Double) m.get("cloudCover"), (Double) m.get("humidity"),
                (Double) m.get("windSpeed"), chance, true);
        m.put("time", start);
        m.put("sunriseTime", sun[0]);
        m.put("sunsetTime", sun[1]);
        m.put("moonPhase", round(moonPhase(start + (end - start) / 2), 2));
        m.put("precipIntensity", round(intensity, 4));
        m.put("precipProbability", round(chance, 2));
        m.put("temperatureMax", round(max, 2));
        m.put("temperatureMin", round(min, 2));
        m.put("apparentTemperatureMax", round(apparentMax, 2));
        return m;
    }

    private static void describe(Map<String, Object> m, double temp, double cloud, double humidity,
                                 double wind, double chance, boolean day) {
        String icon, summary;
        String part = day ? "day" : "night";
        if (chance >= 0.6) {
            icon = precipType(temp);
            String name = icon.substring(0, 1).toUpperCase() + icon.substring(1);
            summary = chance < 0.75 ? "Light " + name : name;
        } else if (wind >= 22) {
            icon = "wind";
            summary = "Windy";
        } else if (humidity >= 0.9 && cloud >= 0.5) {
            icon = "fog";
            summary = "Foggy";
        } else if (cloud >= 0.8) {
            icon = "cloudy";
            summary = "Overcast";
        } else if (cloud >= 0.2) {
            icon = "partly-cloudy-" + part;
            summary = cloud >= 0.5 ? "Mostly Cloudy" : "Partly Cloudy";
        } else {
            icon = "clear-" + part;
            summary = "Clear";
        }
        if (chance < 0.6 && humidity >= 0.75 && temp >= 75) summary = "Humid and " + summary;
        m.put("summary", summary);
        m.put("icon", icon);
    }

    private double temperature(long t) {
        ZonedDateTime local = Instant.ofEpochSecond(t).atZone(zone);
        double hour = local.getHour() + local.getMinute() / 60.0;
        double season = -Math.cos(2 * Math.PI * (local.getDayOfYear() - 15) / 365.25) * (lat >= 0 ? 1 : -1);
        return 80 - 0.7 * Math.abs(lat) + 0.4 * Math.abs(lat) * season
                + 8 * Math.cos(2 * Math.PI * (hour - 15) / 24) + 8 * (noise(t, 0) - 0.5);
    }

    /** A value in [0, 1) that moves smoothly between knots six hours apart. */
    private double noise(long t, int channel) {
        long k = Math.floorDiv(t, KNOT);
        double f = (t - k * KNOT) / (double) KNOT;
        f = f * f * (3 - 2 * f);
        return hash(k, channel) * (1 - f) + hash(k + 1, channel) * f;
    }

    private double hash(long knot, int channel) {
        long x = Math.round(lat * 100) * 0x9E3779B97F4A7C15L ^ Math.round(lng * 100) * 0xC2B2AE3D27D4EB4FL
                ^ knot * 0x165667B19E3779F9L ^ channel * 0x27D4EB2F165667C5L;
        x = (x ^ (x >>> 30)) * 0xBF58476D1CE4E5B9L;
        x = (x ^ (x >>> 27)) * 0x94D049BB133111EBL;
        x = x ^ (x >>> 31);
        return (x >>> 11) / (double) (1L << 53);
    }

    private static double rainChance(double cloud, double humidity) {
        return clamp((cloud - 0.45) * 1.8 * (0.4 + humidity * 0.6), 0, 1);
    }

    private static String precipType(double temp) {
        return temp <= 32 ? "snow" : temp <= 36 ? "sleet" : "rain";
    }

    private static double apparent(double temp, double humidity, double wind) {
        if (temp <= 50 && wind > 3) {
            double v = Math.pow(wind, 0.16);
            return 35.74 + 0.6215 * temp - 35.75 * v + 0.4275 * temp * v;
        }
        return temp >= 80 ? temp + 20 * (humidity - 0.4) : temp;
    }

    private static double dewPoint(double tempF, double humidity) {
        double c = (tempF - 32) / 1.8;
        double g = Math.log(Math.max(humidity, 0.01)) + 17.62 * c / (243.12 + c);
        return 243.12 * g / (17.62 - g) * 1.8 + 32;
    }

    /** Sunrise and sunset (seconds) of a local date, by NOAA's approximate equations. */
    private long[] sunTimes(LocalDate date) {
        long midnightUtc = date.atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        double g = 2 * Math.PI / 365 * (date.getDayOfYear() - 1);
        double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
                - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
        double decl = Math.toRadians(declination(midnightUtc));
        double cosHa = Math.cos(Math.toRadians(90.833)) / (Math.cos(Math.toRadians(lat)) * Math.cos(decl))
                - Math.tan(Math.toRadians(lat)) * Math.tan(decl);
        double ha = Math.toDegrees(Math.acos(clamp(cosHa, -1, 1)));
        double noon = 720 - 4 * lng - eqTime;
        long rise = midnightUtc + Math.round((noon - 4 * ha) * 60);
        long set = midnightUtc + Math.round((noon + 4 * ha) * 60);
        if (set <= rise) set = rise + 1;
        return new long[]{rise, set};
    }

    /** The sun's declination in degrees at time t. */
    private static double declination(long t) {
        double g = 2 * Math.PI / 365 * (Instant.ofEpochSecond(t).atZone(ZoneOffset.UTC).getDayOfYear() - 1);
        return Math.toDegrees(0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g)
                - 0.006758 * Math.cos(2 * g) + 0.000907 * Math.sin(2 * g)
                - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g));
    }

    /** 0 new moon, 0.5 full moon; counted from the new moon of 6 January 2000, 18:14 UTC. */
    private static double moonPhase(long t) {
        double days = (t - 947182440L) / 86400.0;
        double phase = days / 29.530588853 % 1;
        return phase < 0 ? phase + 1 : phase;
    }

    @SuppressWarnings("unchecked")
    private static String summaryOf(List<Object> points) {
        return (String) ((Map<String, Object>) points.get(0)).get("summary");
    }

    @SuppressWarnings("unchecked")
    private static String iconOf(List<Object> points) {
        return (String) ((Map<String, Object>) points.get(0)).get("icon");
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static double round(double v, int places) {
        double s = Math.pow(10, places);
        return Math.round(v * s) / s;
    }
}
