/*
 * Stand-in for the app's REST backend (test code, not part of the app): the records the stand-in
 * keeps. Field names are the JSON keys, equal to the app's model field names (Gson, no naming
 * policy); a null field is left out of the JSON.
 */
package backend;

import com.google.gson.annotations.SerializedName;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Model {

    private Model() {
    }

    /** TvStation. The position in the station list (sort key "tvstationposition") is its index in data.json. */
    static final class Station {
        int id;
        String name, largeLogoUrl, smallLogoUrl, homepageUrl;
        boolean isRecordable;
    }

    /** TvSubCategory, RecordFormat, and the {id, name} form of a category nested in a telecast. */
    static class Ref {
        int id;
        String name;

        Ref copy() {
            Ref r = new Ref();
            r.id = id;
            r.name = name;
            return r;
        }
    }

    /** TvCategory. */
    static final class Category extends Ref {
        List<Ref> tvSubCategories = new ArrayList<>();
    }

    static final class Role {
        String roleName, starName;
        int starId;
    }

    static final class Rating {
        float average;
        int count;
    }

    /** Seldarel (a telecast). */
    static final class Telecast {
        String commentator, description, director, episode, interpret, moderator, subTitle, subject, title;
        String imageUrl100, imageUrl250, imageUrl500, voluntarySelfRegulationOfTheMovieIndustry;
        Instant startDate, endDate;
        int id;
        boolean isBlackWhite, isHighlight, isOmitted, existsRecord;
        Ref tvCategory, tvSubCategory;
        Station tvStation;
        List<Role> roles;
        Rating rating;
    }

    static final class Contract {
        boolean hasXLPackage, hasXXLPackage, isRunning, isCancelled, isLocked;
        String packageName;
    }

    static final class RecordBuffer {
        int leadTime, followUpTime;
    }

    static final class RetentionTime {
        int daysH264hd, daysH264sd, daysH264mobile, daysDivx;
        boolean hasExtendedRetentionTimePermission;
    }

    static final class Guard {
        boolean isEnabled;
    }

    static final class CatchAll {
        boolean hasPermission;
    }

    static final class User {
        String id, fullName;
        Contract contract;
        RecordBuffer recordBuffer;
        Ref recordFormat;
        RetentionTime retentionTime;
        Guard guard;
        CatchAll catchAll;
    }

    /** TimeBlock: a span of the day in local time; an end day offset above the start's means it ends after midnight. */
    static final class TimeBlock {
        Integer id, startTimeDayOffset, endTimeDayOffset;
        String name, filterStartTime, filterEndTime, displayStartTime, displayEndTime;
    }

    static final class ChannelTime {
        int hour, minute;
    }

    static final class ChannelTimeFrame {
        Integer id;
        String name;
        ChannelTime startTime, endTime;
    }

    static final class Tag {
        String key, value;

        Tag(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    static final class ResumePositions {
        @SerializedName("default")
        int defaultPosition;
        int adFree;
    }

    /** A record of the telecast telecastId (not sent as such: Store.recordJson writes the app's Record). */
    static final class Record {
        int telecastId;
        /** Minutes before and after the telecast; null in data.json means the user's record buffer. */
        Integer leadTime, followUpTime;
        boolean adFreeAvailable;
        /** Record format ids. */
        List<Integer> formats = List.of(4, 5, 6);
        ResumePositions resumePositions = new ResumePositions();
        /** Ids of the user's channels that made this record. */
        List<Integer> channels = new ArrayList<>();
        List<Tag> tags = new ArrayList<>();
    }

    /** A playlist of telecast ids (each one a record of the user). */
    static final class Playlist {
        int id, playlistType;
        String name;
        boolean isPublic;
        List<Integer> items = new ArrayList<>();
    }

    /** A channel: channelType 1 station (+ category, subcategory, time frame), 2 title, 3 full text, 4 catch-all. */
    static final class Channel {
        int id, channelScope, channelType;
        String name, title, searchQuery;
        Integer tvStationId, tvCategoryId, tvSubCategoryId, channelTimeFrameId;
        List<Integer> tvStationIds;
    }

    /** A membership: state 4 until the e-mail is confirmed, then 1 with an account under login. */
    static final class Membership {
        String externalContractId, email, login;
        int state;
        boolean newsletterSubscription;
        int activationMails;
    }

    /** A login with its user and what the backend keeps for it (not sent as such). */
    static final class Account {
        String login, password, email;
        User user;
        List<Record> records = new ArrayList<>();
        /** The first one is the "watch later" list. */
        List<Playlist> playlists = new ArrayList<>();
        List<Channel> channels = new ArrayList<>();
        /** Stars this user gave, by telecast id. */
        Map<Integer, Integer> ratings = new HashMap<>();
        /** Bodies received at POST /tracking/v1/adjust/attribution. */
        List<Object> attributions = new ArrayList<>();

        Record record(int telecastId) {
            return records.stream().filter(r -> r.telecastId == telecastId).findFirst().orElse(null);
        }
    }

    static final class ApiError {
        String id, userMessage, reference;
        String[] developerMessages = {}, properties = {};

        ApiError(String id, String userMessage) {
            this.id = id;
            this.userMessage = userMessage;
        }
    }
}
