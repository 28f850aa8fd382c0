/*
 * Part of the stand-in backend (see StubServer): the screens the app keeps but its menus hide — the
 * profile, feedback history (survey list and detail), new prospects (questions, save, list,
 * detail), earned points, and the older home (user/home V1 with nearby outlets and issue types).
 */
package com.melretia.stubserver;

import static com.melretia.stubserver.StubEndpoints.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ProfileEndpoints {

    /** How the store keeps times. */
    private static final String STORE_TIME = "yyyy-MM-dd HH:mm";
    /** How the new-prospect screen sends its time. */
    private static final String PROSPECT_SENT_TIME = "yyyy-MM-dd HH:mm:ss.SSS";
    /** How the prospect list hands it back (the form the history list parses). */
    private static final String PROSPECT_LIST_TIME = "yyyyMMddHHmmssSSS";
    /** How points and surveys are shown. */
    private static final String SHOWN_TIME = "MMM dd, yyyy hh:mm a";
    /** The question category of employees' prospects; other users get 4220. */
    private static final String EMPLOYEE_CATEGORY = "4219";
    private static final String OTHER_CATEGORY = "4220";
    private static final String PROSPECT_TYPE = "4196";
    /** The survey type of outlet feedback. */
    private static final int FEEDBACK_TYPE = 1;
    /** Outlets per page of the older home. */
    private static final int HOME_PAGE_SIZE = 10;

    static void register(StubServer server) {
        StubStore store = server.store;

        server.register("user/profile", call -> {
            JsonObject account = StubEndpoints.caller(server, call);
            if (account == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            JsonObject reply = StubEndpoints.reply(true, "");
            addProfile(reply, account);
            return reply;
        });

        server.register("survey/list", call -> {
            JsonObject account = StubEndpoints.caller(server, call);
            if (account == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            JsonArray surveys = new JsonArray();
            for (JsonObject survey : ownedBy(store, "surveys", account)) {
                JsonObject row = new JsonObject();
                row.addProperty("surveyId", survey.get("surveyId").getAsInt());
                JsonObject outlet = store.find("outlets", "locationId", text(survey, "locationId"));
                if (outlet != null) {
                    row.addProperty("outletName", text(outlet, "locationName"));
                    row.addProperty("street", text(outlet, "streetAddress"));
                    row.addProperty("city", text(outlet, "city"));
                    row.addProperty("state", text(outlet, "state"));
                    row.addProperty("country", text(outlet, "country"));
                }
                row.addProperty("surveyDateTime", text(survey, "surveyDateTime"));
                row.addProperty("overAllFeedbackId", number(text(survey, "overAllFeedback")));
                surveys.add(row);
            }
            JsonObject reply = StubEndpoints.reply(true, "");
            reply.add("survey", surveys);
            return reply;
        });

        server.register("survey/detail", call -> {
            JsonObject account = StubEndpoints.caller(server, call);
            if (account == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            JsonObject survey = owned(store, "surveys", "surveyId", call.get("surveyId"), account);
            if (survey == null) {
                return StubEndpoints.reply(false, "No such survey.");
            }
            // Answers and issues are kept as the app sends them (survey/save): question and issue
            // type ids, resolved here against the question catalogue and the issue types.
            JsonArray surveyDetail = new JsonArray();
            for (JsonElement element : array(survey.get("surveyDetail"))) {
                JsonObject answer = element.getAsJsonObject();
                JsonObject question = store.find("surveyQuestions", "surveyQuestionId", text(answer, "SurveyQuestionId"));
                if (question == null) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.addProperty("questionCategoryId", question.get("questionCategoryId").getAsInt());
                row.addProperty("questionCategory", text(question, "questionCategory"));
                row.addProperty("question", text(question, "surveyQuestion"));
                row.addProperty("response", text(answer, "Response"));
                JsonArray responseImage = new JsonArray();
                if (answer.has("responseImage")) {
                    responseImage.add(text(answer, "responseImage"));
                }
                row.add("responseImage", responseImage);
                row.add("productImages", answer.has("productImages") ? answer.get("productImages") : new JsonArray());
                surveyDetail.add(row);
            }
            JsonArray opportunityDetail = new JsonArray();
            for (JsonElement element : array(survey.get("opportunityDetail"))) {
                JsonObject issue = element.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("opportunityTypeId", number(text(issue, "OpportunityTypeId")));
                row.addProperty("subOpportunityTypeId", number(text(issue, "SubOpportunityTypeId")));
                JsonObject type = store.find("issueTypes", "subTypeId", text(issue, "SubOpportunityTypeId"));
                row.addProperty("opportunityType", type == null ? "" : text(type, "type"));
                row.addProperty("subOpportunityType", type == null ? "" : text(type, "subType"));
                row.addProperty("note", text(issue, "Note"));
                row.addProperty("imageCount", number(text(issue, "imageCount")));
                opportunityDetail.add(row);
            }
            JsonObject reply = StubEndpoints.reply(true, "");
            reply.add("surveyDetail", surveyDetail);
            reply.add("opportunityDetail", opportunityDetail);
            return reply;
        });

        server.register("survey/question", call -> {
            JsonObject account = StubEndpoints.caller(server, call);
            if (account == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            JsonArray questions = new JsonArray();
            for (JsonObject question : prospectQuestions(store, call.get("CategoryId"), call.get("typeId"))) {
                JsonObject row = new JsonObject();
                row.addProperty("surveyQuestionId", question.get("surveyQuestionId").getAsInt());
                row.addProperty("surveyQuestion", text(question, "surveyQuestion"));
                row.addProperty("options", text(question, "options"));
                questions.add(row);
            }
            JsonObject reply = StubEndpoints.reply(true, "");
            reply.add("surveyQuestion", questions);
            return reply;
        });

        server.register("prospect/save", call -> {
            JsonObject account = StubEndpoints.caller(server, call);
            if (account == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            String[][] required = {{"outletName", "Outlet name"}, {"contactName", "Contact name"},
                    {"contactNumber", "Contact number"}, {"contactAddress", "Contact address"}};
            for (String[] field : required) {
                if (call.get(field[0], "").trim().isEmpty()) {
                    return StubEndpoints.reply(false, field[1] + " is required.");
                }
            }
            // The answers name each question by its place in the list the caller was given.
            List<JsonObject> questions = prospectQuestions(store, categoryOf(account), PROSPECT_TYPE);
            JsonArray details = new JsonArray();
            String answers = call.get("prospectDetail", "");
            if (!answers.trim().isEmpty()) {
                JsonArray sent;
                try {
                    sent = JsonParser.parseString(answers).getAsJsonArray();
                } catch (RuntimeException e) {
                    return StubEndpoints.reply(false, "The answers could not be read.");
                }
                for (JsonElement element : sent) {
                    JsonObject answer = element.getAsJsonObject();
                    int index = answer.get("SurveyQuestionId").getAsInt();
                    if (index < 0 || index >= questions.size()) {
                        return StubEndpoints.reply(false, "Unknown question " + index + ".");
                    }
                    JsonElement response = answer.get("Response");
                    JsonObject detail = new JsonObject();
                    detail.addProperty("question", text(questions.get(index), "surveyQuestion"));
                    detail.addProperty("response", response == null || response.isJsonNull() ? ""
                            : response.getAsJsonPrimitive().isBoolean() ? (response.getAsBoolean() ? "Yes" : "No")
                            : response.getAsString());
                    details.add(detail);
                }
            }
            JsonArray images = new JsonArray();
            for (Map.Entry<String, byte[]> file : call.files.entrySet()) {
                if (file.getKey().startsWith("file") && file.getValue().length > 0) {
                    images.add(StubEndpoints.keepFile(server, call.fileNames.get(file.getKey()), file.getValue()));
                }
            }
            Date sentOn = parse(call.get("prospectDateTime"), PROSPECT_SENT_TIME);
            JsonObject prospect = new JsonObject();
            prospect.addProperty("prospectId", store.nextId());
            prospect.addProperty("email", text(account, "email"));
            prospect.addProperty("outletName", call.get("outletName").trim());
            prospect.addProperty("contactName", call.get("contactName").trim());
            prospect.addProperty("contactNumber", call.get("contactNumber").trim());
            prospect.addProperty("contactAddress", call.get("contactAddress").trim());
            prospect.addProperty("note", call.get("note", ""));
            prospect.addProperty("prospectDateTime", format(sentOn == null ? new Date() : sentOn, PROSPECT_LIST_TIME));
            prospect.addProperty("latitude", call.get("Latitude", ""));
            prospect.addProperty("longitude", call.get("Longitude", ""));
            prospect.add("prospectImage", images);
            prospect.add("prospectDetail", details);
            store.list("prospects").add(prospect);
            return StubEndpoints.reply(true, "Prospect saved.");
        });

        server.register("prospect/list", call -> {
            JsonObject account = StubEndpoints.caller(server, call);
            if (account == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            List<JsonObject> own = ownedBy(store, "prospects", account);
            own.sort((a, b) -> text(b, "prospectDateTime").compareTo(text(a, "prospectDateTime")));
            JsonArray prospects = new JsonArray();
            for (JsonObject prospect : own) {
                JsonObject row = prospect.deepCopy();
                row.remove("email");
                row.remove("prospectDetail");
                prospects.add(row);
            }
            JsonObject reply = StubEndpoints.reply(true, "");
            reply.add("prospects", prospects);
            return reply;
        });

        server.register("prospect/detail", call -> {
            JsonObject account = StubEndpoints.caller(server, call);
            if (account == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            JsonObject prospect = owned(store, "prospects", "prospectId", call.get("prospectId"), account);
            if (prospect == null) {
                return StubEndpoints.reply(false, "No such prospect.");
            }
            JsonObject reply = StubEndpoints.reply(true, "");
            reply.add("prospectDetail", prospect.getAsJsonArray("prospectDetail"));
            return reply;
        });

        server.register("points/list", call -> {
            JsonObject account = StubEndpoints.caller(server, call);
            if (account == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            // Points come from the stored point records and from each survey the user saved.
            List<JsonObject> own = ownedBy(store, "pointRecords", account);
            for (JsonObject survey : ownedBy(store, "surveys", account)) {
                if (survey.has("points")) {
                    JsonObject record = new JsonObject();
                    record.addProperty("points", survey.get("points").getAsInt());
                    record.addProperty("reason", "Feedback");
                    record.addProperty("locationId", text(survey, "locationId"));
                    record.addProperty("createdOn", text(survey, "surveyDateTime"));
                    own.add(record);
                }
            }
            own.sort((a, b) -> text(b, "createdOn").compareTo(text(a, "createdOn")));
            JsonArray records = new JsonArray();
            for (JsonObject record : own) {
                JsonObject row = new JsonObject();
                row.addProperty("points", record.get("points").getAsInt());
                row.addProperty("reason", text(record, "reason"));
                JsonObject outlet = store.find("outlets", "locationId", text(record, "locationId"));
                row.addProperty("locationName", outlet == null ? "" : text(outlet, "locationName"));
                row.addProperty("note", text(record, "note"));
                row.addProperty("formatedCreatedOn", reformat(text(record, "createdOn"), STORE_TIME, SHOWN_TIME));
                records.add(row);
            }
            JsonObject reply = StubEndpoints.reply(true, "");
            reply.add("records", records);
            return reply;
        });
    }

    /**
     * The older home (user/home under V1): the profile, one page of outlets nearest to the sent
     * position, and the issue types a feedback can report. RetailerEndpoints' user/home hands V1
     * calls here.
     */
    static JsonObject homeV1(StubServer server, StubServer.Call call) {
        StubStore store = server.store;
        JsonObject account = StubEndpoints.caller(server, call);
        if (account == null) {
            return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
        }
        List<JsonObject> outlets = new ArrayList<>();
        for (JsonElement element : store.list("outlets")) {
            outlets.add(element.getAsJsonObject());
        }
        try {
            double latitude = Double.parseDouble(call.get("Latitude"));
            double longitude = Double.parseDouble(call.get("Longitude"));
            outlets.sort((a, b) -> Double.compare(StoreEndpoints.distance(a, latitude, longitude),
                    StoreEndpoints.distance(b, latitude, longitude)));
        } catch (RuntimeException e) {
            // Without a position the outlets keep the stored order.
        }
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(call.get("pageNo", "1")));
        } catch (NumberFormatException e) {
            return StubEndpoints.reply(false, "pageNo must be a number.");
        }
        JsonArray locations = new JsonArray();
        for (int i = (page - 1) * HOME_PAGE_SIZE; i < Math.min(outlets.size(), page * HOME_PAGE_SIZE); i++) {
            locations.add(outlets.get(i));
        }
        JsonObject survey = new JsonObject();
        survey.addProperty("surveyTypeId", FEEDBACK_TYPE);
        JsonArray categories = new JsonArray();
        JsonObject category = null;
        for (JsonElement element : store.list("surveyQuestions")) {
            JsonObject question = element.getAsJsonObject();
            if (category == null || !text(category, "questionCategory").equals(text(question, "questionCategory"))) {
                category = new JsonObject();
                category.addProperty("questionCategory", text(question, "questionCategory"));
                category.add("surveyQuestion", new JsonArray());
                categories.add(category);
            }
            category.getAsJsonArray("surveyQuestion").add(question);
        }
        survey.add("surveyQuestionCategoryModel", categories);
        survey.add("opportunityTypeModel", store.list("issueTypes"));
        JsonArray surveyQuestions = new JsonArray();
        surveyQuestions.add(survey);

        JsonObject reply = StubEndpoints.reply(true, "");
        addProfile(reply, account);
        reply.add("locations", locations);
        reply.add("surveyQuestions", surveyQuestions);
        reply.addProperty("updatedLastSentOn", format(new Date(), STORE_TIME));
        return reply;
    }

    private static void addProfile(JsonObject reply, JsonObject account) {
        for (String field : new String[]{"firstName", "lastName", "profileImageURL", "achievementLevel", "achievementLevelURL"}) {
            reply.addProperty(field, text(account, field));
        }
        for (String field : new String[]{"totalPoints", "pointsToNextAchievementLevel"}) {
            reply.addProperty(field, account.has(field) ? account.get(field).getAsInt() : 0);
        }
    }

    private static String categoryOf(JsonObject account) {
        return account.has("isEmployee") && account.get("isEmployee").getAsBoolean() ? EMPLOYEE_CATEGORY : OTHER_CATEGORY;
    }

    private static List<JsonObject> prospectQuestions(StubStore store, String categoryId, String typeId) {
        List<JsonObject> questions = new ArrayList<>();
        for (JsonElement element : store.list("prospectQuestions")) {
            JsonObject question = element.getAsJsonObject();
            if (text(question, "categoryId").equals(categoryId) && text(question, "typeId").equals(typeId)) {
                questions.add(question);
            }
        }
        return questions;
    }

    /** The records of a collection that belong to the account (by email). */
    private static List<JsonObject> ownedBy(StubStore store, String collection, JsonObject account) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonElement element : store.list(collection)) {
            if (text(element.getAsJsonObject(), "email").equalsIgnoreCase(text(account, "email"))) {
                own.add(element.getAsJsonObject());
            }
        }
        return own;
    }

    /** The record with this id when it belongs to the account, or null. */
    private static JsonObject owned(StubStore store, String collection, String field, String id, JsonObject account) {
        JsonObject record = store.find(collection, field, id);
        if (record == null || !text(record, "email").equalsIgnoreCase(text(account, "email"))) {
            return null;
        }
        return record;
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A list kept as JSON or as the JSON text the app sent. */
    private static JsonArray array(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return new JsonArray();
        }
        return value.isJsonArray() ? value.getAsJsonArray() : JsonParser.parseString(value.getAsString()).getAsJsonArray();
    }

    private static Date parse(String value, String pattern) {
        if (value == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    private static String reformat(String value, String from, String to) {
        Date date = parse(value, from);
        return date == null ? value : format(date, to);
    }
}
