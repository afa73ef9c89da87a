/*
 * Stand-in for the app's REST backend (test code, not part of the app): the records the stand-in
 * keeps. Field names are the JSON keys, equal to the app's model field names (Gson, no naming
 * policy); a null field is left out of the JSON.
 */
package backend;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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

    /** A login with its user and what the backend keeps for it (not sent as such). */
    static final class Account {
        String login, password;
        User user;
        /** Ids of the telecasts this user has a record of (records are addressed by telecast id). */
        Set<Integer> records = new HashSet<>();
        /** Bodies received at POST /tracking/v1/adjust/attribution. */
        List<Object> attributions = new ArrayList<>();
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
