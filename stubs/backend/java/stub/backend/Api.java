// Stand-in for the app's REST backend (see Backend): accounts, OTP login, onboarding steps, profile,
// lists, jobs, applications and files, kept in memory. Replies follow what the app reads.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Answers the backend's calls from maps held in this object, so accounts, OTPs, tokens and
 * uploaded files last only as long as the process, whereas a live backend keeps them. Each entry
 * point is synchronized, so only one call at a time touches that shared state.
 */
final class Api {
    private static final String[] USER_FIELDS = {"career_status", "name_title", "first_name", "last_name",
            "communication_email", "mobile_nos", "telephone_nos", "gender", "dob", "disability"};
    private static final String[] PROFILE_SECTIONS = {"career_status", "first_name", "dob", "address", "online",
            "pref_locations", "pref_industries", "pref_salary", "under_grad", "curr_salary", "work_experience", "skills", "resumes"};

    private final JsonObject seed;
    private final String url;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Set<String> pendingSignUps = new HashSet<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Backend.Part> files = new HashMap<>();
    private int nextId = 1;

    Api(JsonObject seed, String url) {
        this.seed = seed;
        this.url = url;
    }

    /**
     * Everything a user has stored.
     */
    private static final class Account {
        final String id;
        final String phone;
        int step;
        final Map<String, String> user = new LinkedHashMap<>();
        final JsonObject address = new JsonObject();
        final JsonObject online = new JsonObject();
        final Map<String, JsonObject> preferences = new HashMap<>();
        String skillJson = "{}";
        final JsonArray underGrad = new JsonArray();
        final JsonArray postGrad = new JsonArray();
        final JsonArray work = new JsonArray();
        final JsonArray resumes = new JsonArray();
        final Map<String, JsonObject> applications = new LinkedHashMap<>();
        final Set<String> saved = new LinkedHashSet<>();
        final JsonArray notifications = new JsonArray();
        String picture;

        Account(String id, String phone) {
            this.id = id;
            this.phone = phone;
            for (String field : USER_FIELDS) user.put(field, "");
        }
    }

    synchronized String lastOtp(String phone) {
        return otps.get(phone);
    }

    synchronized void endSessions(String phone) {
        tokens.values().removeIf(account -> account.phone.equals(phone));
    }

    synchronized Backend.Reply file(String key) {
        Backend.Part file = files.get(key);
        if (file == null) return Backend.Reply.message(404, "No such file");
        return new Backend.Reply(200, file.contentType == null ? "application/octet-stream" : file.contentType, file.content);
    }

    synchronized Backend.Reply call(String method, String name, Backend.Request request) {
        switch (name) {
            case "checkPhone":
                return ok(checkPhone(request.form().get("phone")));
            case "checkEmail":
                return ok(checkEmail(request.form().get("email")));
            case "signUp":
                return ok(signUp(request.form().get("phone_number")));
            case "send_otp":
                return ok(sendOtp(request.form().get("mobile")));
            case "otp_verify_register":
                return ok(verifyOtp(request.form().get("mobile"), request.form().get("otp")));
        }
        Account account = tokens.get(bearer(request.authorization));
        if (account == null) {
            return Backend.Reply.message(401, "Unauthenticated.");
        }
        JsonObject body = request.json();
        switch (name) {
            case "step":
                return ok(status("success").add("step", String.valueOf(account.step)).json);
            case "user":
                return ok("PUT".equals(method) ? saveUser(account, body) : user(account));
            case "user-preference":
                return ok(savePreference(account, body));
            case "user-all":
                return ok(userAll(account));
            case "user-summ":
                return ok(summary(account));
            case "industries":
                return ok(industries());
            case "industry-funct":
                return ok(children(seed.getAsJsonArray("industries"), text(body, "iId"), "functional", "functional"));
            case "industry-roles":
                return ok(roles(text(body, "fId")));
            case "edu-category":
                return ok(categories());
            case "edu-specialisation":
                return ok(specialisations(text(body, "cId")));
            case "user-education":
            case "update-user-education":
                return ok(saveEducation(account, body, name.startsWith("update")));
            case "delete-user-education":
                return ok(delete(list(account, text(body, "qualification")), text(body, "eduId"), "Education"));
            case "user-experience":
            case "update-user-experience":
                return ok(saveExperience(account, body, name.startsWith("update")));
            case "delete-user-experience":
                return ok(delete(account.work, text(body, "eId"), "Experience"));
            case "get-recomm-jobs":
                return ok(recommendations(account));
            case "get-job":
                return ok(job(account, text(body, "jobId")));
            case "save-job":
                return ok(saveJob(account, text(body, "jobId")));
            case "apply-job":
                return ok(apply(account, body));
            case "archive-job":
                return ok(archive(account, text(body, "jobId")));
            case "get-jobs-by-title":
                return ok(search(account, text(body, "jobTitles")));
            case "upload-resume":
                return ok(request.isMultipart() ? uploadResume(account, request.parts()) : mailUploadInstructions(account));
            case "upload-profile-pic":
                return ok(uploadPicture(account, request.parts().get("image")));
            case "get-profile-pic":
                return ok(account.picture == null ? failed("No profile picture")
                        : status("success").add("profile_image_name", url + "files/" + account.picture).json);
            default:
                return Backend.Reply.message(404, "Unknown call " + name);
        }
    }

    // ---- sign-up and login ----

    private JsonObject checkPhone(String phone) {
        if (!validPhone(phone)) return failed("Please enter a valid phone number");
        return status(accounts.containsKey(phone) ? "exists" : "new").json;
    }

    private JsonObject checkEmail(String email) {
        if (email == null || email.isEmpty()) return failed("Please enter a valid email");
        for (Account account : accounts.values()) {
            if (email.equalsIgnoreCase(account.user.get("communication_email"))) return status("exists").json;
        }
        return status("new").json;
    }

    private JsonObject signUp(String phone) {
        if (!validPhone(phone)) return failed("Please enter a valid phone number");
        if (accounts.containsKey(phone)) return failed("Phone number already registered");
        pendingSignUps.add(phone);
        sendSms(phone);
        return status("success").add("message", "OTP sent").json;
    }

    private JsonObject sendOtp(String phone) {
        JsonObject reply = new JsonObject();
        boolean registered = accounts.containsKey(phone);
        reply.add("response", status(registered ? "success" : "failed").json);
        reply.addProperty("message", registered ? "OTP sent" : "Phone number not registered");
        if (registered) sendSms(phone);
        return reply;
    }

    private JsonObject verifyOtp(String phone, String otp) {
        String expected = otps.get(phone);
        if (expected == null || !expected.equals(otp)) return failed("Invalid OTP");
        Account account = accounts.get(phone);
        if (account == null) {
            if (!pendingSignUps.remove(phone)) return failed("Phone number not registered");
            account = new Account(String.valueOf(nextId++), phone);
            accounts.put(phone, account);
        }
        otps.remove(phone);
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        JsonObject original = new JsonObject();
        original.addProperty("access_token", token);
        original.addProperty("token_type", "bearer");
        JsonObject data = new JsonObject();
        data.add("token", new Fields().add("original", original).json);
        return status("success").add("data", data).json;
    }

    private void sendSms(String phone) {
        String otp = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        otps.put(phone, otp);
        // Only prints the code to standard output, where a live backend would text it to the
        // phone. The code is still stored, so a padded six-digit value printed here, such as
        // 004211, is the one verifyOtp expects.
        System.out.println("[sms stand-in] to " + phone + ": your OTP is " + otp);
    }

    private static boolean validPhone(String phone) {
        return phone != null && phone.matches("\\+\\d{10,15}");
    }

    private static String bearer(String authorization) {
        if (authorization == null) return null;
        String value = authorization.trim();
        return value.startsWith("Bearer ") ? value.substring("Bearer ".length()).trim() : null;
    }

    // ---- profile ----

    private JsonObject saveUser(Account account, JsonObject body) {
        String field = text(body, "update_field");
        switch (field) {
            case "skillJson":
                JsonElement skills = body.get("skill_json");
                String json = skills == null || skills.isJsonNull() ? "" : skills.isJsonPrimitive() ? skills.getAsString() : skills.toString();
                try {
                    new JsonParser().parse(json).getAsJsonObject();
                } catch (RuntimeException e) {
                    return failed("Skills could not be read");
                }
                account.skillJson = json;
                if (body.has("ob") && body.get("ob").getAsBoolean()) account.step = Math.max(account.step, 1);
                break;
            case "careerStatus":
                if (text(body, "career_status").isEmpty()) return failed("Please choose your career status");
                account.user.put("career_status", text(body, "career_status"));
                break;
            case "basic1":
                if (text(body, "first_name").isEmpty() || text(body, "email").isEmpty()) return failed("Name and email are required");
                copy(body, account.user, "title", "name_title", "first_name", "first_name", "last_name", "last_name", "email", "communication_email");
                break;
            case "basic2":
                copy(body, account.user, "comm_mobile", "mobile_nos", "telephone", "telephone_nos", "gender", "gender", "dob", "dob", "disability", "disability");
                break;
            case "address1":
                String[] keys = {"addr", "address", "city", "city_name", "state", "state_name", "country", "country_name", "pincode", "zipcode"};
                for (int i = 0; i < keys.length; i += 2) {
                    account.address.addProperty(keys[i + 1], text(body, keys[i]));
                    if (body.has("isPerm") && body.get("isPerm").getAsBoolean()) {
                        account.address.addProperty("perm_" + keys[i + 1], text(body, keys[i]));
                    }
                }
                break;
            case "social":
                account.online.addProperty("skype", text(body, "skype"));
                account.online.addProperty("twitter", text(body, "twitter"));
                break;
            case "step":
                account.step = body.get("step").getAsInt();
                break;
            default:
                return failed("Unknown update_field " + field);
        }
        return status("success").add("message", "Saved").json;
    }

    private JsonObject savePreference(Account account, JsonObject body) {
        String field = text(body, "update_field").trim();
        Fields saved = new Fields();
        switch (field) {
            case "current_salary":
                saved.add("current_salary", text(body, "current_salary"));
                account.preferences.put("curr_salary", saved.json);
                break;
            case "preferred_salary":
                saved.add("preferred_salary", text(body, "pref_salary"));
                account.preferences.put("pref_salary", saved.json);
                break;
            case "preferred_industry":
                if (text(body, "pref_industry_1").isEmpty() || text(body, "pref_industry_1").equalsIgnoreCase("Choose")) {
                    return failed("Please choose your first industry");
                }
                for (int i = 1; i <= 3; i++) saved.add("preferred_industry_" + i, text(body, "pref_industry_" + i));
                saved.add("preferred_govt_section", text(body, "govt_division"));
                account.preferences.put("pref_industries", saved.json);
                break;
            case "preferred_location":
                for (int i = 1; i <= 3; i++) saved.add("preferred_city_" + i, text(body, "pref_city_" + i));
                account.preferences.put("pref_locations", saved.json);
                break;
            default:
                return failed("Unknown update_field " + field);
        }
        return status("success").add("message", "Saved").json;
    }

    private JsonObject user(Account account) {
        return status("success").add("email", account.user.get("communication_email")).add("auth_phone", account.phone).json;
    }

    private JsonObject userAll(Account account) {
        Fields user = new Fields().add("id", account.id);
        for (Map.Entry<String, String> entry : account.user.entrySet()) user.add(entry.getKey(), entry.getValue());
        Fields all = status("success").add("user", user.json).add("address", account.address).add("online", account.online);
        for (String section : new String[]{"pref_locations", "pref_industries", "pref_salary", "curr_salary"}) {
            JsonObject value = account.preferences.get(section);
            if (value == null) all.add(section, "");
            else all.add(section, value);
        }
        return all.add("under_grad", account.underGrad).add("post_grad", account.postGrad)
                .add("work_experience", account.work).add("skills", new Fields().add("skill_json", account.skillJson).json).json;
    }

    private JsonObject summary(Account account) {
        JsonArray applied = new JsonArray();
        for (JsonObject application : account.applications.values()) {
            if (!application.get("archived").getAsBoolean()) {
                applied.add(new Fields().add("jobs_id", text(application, "jobs_id")).add("job_title", text(application, "job_title"))
                        .add("company_name", text(application, "company_name")).add("app_status", text(application, "app_status")).json);
            }
        }
        JsonArray saved = new JsonArray();
        for (String jobId : account.saved) saved.add(jobJson(account, findJob(jobId), false));
        Fields user = new Fields().add("id", account.id).add("first_name", account.user.get("first_name"))
                .add("last_name", account.user.get("last_name"));
        user.json.addProperty("profile_status", profileStatus(account));
        return status("success").add("user", user.json).add("resumes", account.resumes).add("jobs_applied", applied)
                .add("saved_jobs", saved).add("notifications", account.notifications).json;
    }

    /**
     * The share, in percent, of the profile's sections that hold something.
     */
    private int profileStatus(Account account) {
        int filled = 0;
        for (String section : PROFILE_SECTIONS) {
            boolean has;
            switch (section) {
                case "address": has = account.address.size() > 0; break;
                case "online": has = account.online.size() > 0; break;
                case "under_grad": has = account.underGrad.size() + account.postGrad.size() > 0; break;
                case "work_experience": has = account.work.size() > 0; break;
                case "skills": has = !skills(account).isEmpty(); break;
                case "resumes": has = account.resumes.size() > 0; break;
                default: has = account.preferences.containsKey(section) || !account.user.getOrDefault(section, "").isEmpty();
            }
            if (has) filled++;
        }
        return filled * 100 / PROFILE_SECTIONS.length;
    }

    // ---- lists ----

    private JsonArray industries() {
        JsonArray result = new JsonArray();
        for (JsonElement industry : seed.getAsJsonArray("industries")) result.add(entry(industry.getAsJsonObject(), "type", "industry"));
        return result;
    }

    private static JsonArray children(JsonArray parents, String parentId, String childKey, String type) {
        JsonArray result = new JsonArray();
        for (JsonElement parent : parents) {
            if (text(parent.getAsJsonObject(), "id").equals(parentId)) {
                for (JsonElement child : parent.getAsJsonObject().getAsJsonArray(childKey)) {
                    result.add(entry(child.getAsJsonObject(), "type", type));
                }
            }
        }
        return result;
    }

    private JsonArray roles(String functionalId) {
        JsonArray result = new JsonArray();
        for (JsonElement industry : seed.getAsJsonArray("industries")) {
            result.addAll(children(industry.getAsJsonObject().getAsJsonArray("functional"), functionalId, "roles", "role"));
        }
        return result;
    }

    private JsonArray categories() {
        JsonArray result = new JsonArray();
        for (JsonElement category : seed.getAsJsonArray("education")) {
            result.add(entry(category.getAsJsonObject(), "category", text(category.getAsJsonObject(), "level")));
        }
        return result;
    }

    private JsonArray specialisations(String categoryId) {
        JsonArray result = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("education")) {
            JsonObject category = element.getAsJsonObject();
            if (!text(category, "id").equals(categoryId)) continue;
            JsonArray names = category.getAsJsonArray("specialisations");
            for (int i = 0; i < names.size(); i++) {
                result.add(new Fields().add("id", categoryId + "-" + (i + 1)).add("value", names.get(i).getAsString())
                        .add("category", text(category, "value")).json);
            }
        }
        return result;
    }

    private static JsonObject entry(JsonObject item, String key, String value) {
        return new Fields().add("id", text(item, "id")).add("value", text(item, "value")).add(key, value).json;
    }

    // ---- education and experience ----

    private static JsonArray list(Account account, String qualification) {
        return "PG".equalsIgnoreCase(qualification) ? account.postGrad : "UG".equalsIgnoreCase(qualification) ? account.underGrad : null;
    }

    private JsonObject saveEducation(Account account, JsonObject body, boolean update) {
        JsonArray list = list(account, text(body, "qualification"));
        if (list == null) return failed("Qualification must be UG or PG");
        if (text(body, "category").isEmpty() || text(body, "category").equalsIgnoreCase("Choose")) return failed("Please choose a category");
        if (!text(body, "year").matches("\\d{4}")) return failed("Please enter the year as four digits");
        JsonObject record = update ? find(list, text(body, "eduId")) : new JsonObject();
        if (record == null) return failed("Education not found");
        boolean pursuing = body.has("currentlyPursuing") && body.get("currentlyPursuing").getAsBoolean();
        new Fields(record).add("qualification", text(body, "qualification").toUpperCase(Locale.ROOT))
                .add("category", text(body, "category")).add("category_name", text(body, "category"))
                .add("specialisation", text(body, "specialisation")).add("course_type", text(body, "courseType"))
                .add("college", text(body, "institute")).add("location", text(body, "location"))
                .add("year_of_passing", text(body, "year")).add("currently_pursuing", pursuing ? "1" : "0");
        if (!update) {
            record.addProperty("id", String.valueOf(nextId++));
            list.add(record);
        }
        return status("success").add("message", update ? "Education updated" : "Education added").json;
    }

    private JsonObject saveExperience(Account account, JsonObject body, boolean update) {
        if (text(body, "company_name").isEmpty()) return failed("Company name is required");
        JsonObject record = update ? find(account.work, text(body, "eId")) : new JsonObject();
        if (record == null) return failed("Experience not found");
        boolean latest = body.has("is_latest") && body.get("is_latest").getAsBoolean();
        if (latest) {
            for (JsonElement other : account.work) other.getAsJsonObject().addProperty("is_latest", "0");
        }
        new Fields(record).add("company_name", text(body, "company_name")).add("designation", text(body, "designation"))
                .add("industry", text(body, "industry")).add("industry_name", text(body, "industry"))
                .add("functional", text(body, "functional")).add("functional_name", text(body, "functional"))
                .add("location", text(body, "location")).add("start_date", text(body, "start_year"))
                .add("end_date", text(body, "end_year")).add("work_status", text(body, "work_status"))
                .add("is_latest", latest ? "1" : "0");
        if (!update) {
            record.addProperty("id", String.valueOf(nextId++));
            account.work.add(record);
        }
        return status("success").add("message", update ? "Experience updated" : "Experience added").json;
    }

    private static JsonObject delete(JsonArray list, String id, String what) {
        JsonObject record = list == null ? null : find(list, id);
        if (record == null) return failed(what + " not found");
        list.remove(record);
        return status("success").add("message", what + " deleted").json;
    }

    private static JsonObject find(JsonArray list, String id) {
        for (JsonElement element : list) {
            if (text(element.getAsJsonObject(), "id").equals(id)) return element.getAsJsonObject();
        }
        return null;
    }

    // ---- jobs ----

    /**
     * The user's rated skills, by lower-case name.
     */
    private static Map<String, Double> skills(Account account) {
        Map<String, Double> skills = new HashMap<>();
        JsonObject groups = new JsonParser().parse(account.skillJson).getAsJsonObject();
        for (Map.Entry<String, JsonElement> group : groups.entrySet()) {
            if (!group.getValue().isJsonArray()) continue;
            for (JsonElement skill : group.getValue().getAsJsonArray()) {
                JsonObject s = skill.getAsJsonObject();
                skills.put(text(s, "skill_name").toLowerCase(Locale.ROOT), s.has("rating") ? s.get("rating").getAsDouble() : 0);
            }
        }
        return skills;
    }

    /**
     * Jobs that need at least one of the user's skills, best rating match first. The rating match
     * point is the user's ratings over the ratings those jobs ask for, in percent, so it passes 100
     * for a user rated above what they ask; the skill match point is the share of asked skills the
     * user has.
     */
    private JsonObject recommendations(Account account) {
        Map<String, Double> skills = skills(account);
        List<JsonObject> jobs = new ArrayList<>();
        final Map<JsonObject, Double> match = new HashMap<>();
        double userTotal = 0, jobTotal = 0;
        int asked = 0, held = 0;
        for (JsonElement element : seed.getAsJsonArray("jobs")) {
            JsonObject job = element.getAsJsonObject();
            double user = 0, wanted = 0;
            int has = 0;
            for (Map.Entry<String, JsonElement> skill : job.getAsJsonObject("skills").entrySet()) {
                Double rating = skills.get(skill.getKey().toLowerCase(Locale.ROOT));
                wanted += skill.getValue().getAsDouble();
                if (rating != null) {
                    user += rating;
                    has++;
                }
            }
            if (has == 0) continue;
            jobs.add(job);
            match.put(job, user / wanted);
            userTotal += user;
            jobTotal += wanted;
            asked += job.getAsJsonObject("skills").size();
            held += has;
        }
        jobs.sort((a, b) -> Double.compare(match.get(b), match.get(a)));
        JsonArray result = new JsonArray();
        for (JsonObject job : jobs) result.add(jobJson(account, job, false));
        Fields reply = status("success").add("jobs", result);
        reply.json.addProperty("rating_match_point", jobTotal == 0 ? 0 : Math.round(100 * userTotal / jobTotal));
        reply.json.addProperty("skill_match_point", asked == 0 ? 0 : Math.round(100.0 * held / asked));
        return reply.json;
    }

    private JsonObject job(Account account, String jobId) {
        JsonObject job = findJob(jobId);
        if (job == null) return failed("Job not found");
        return status("success").add("job", jobJson(account, job, true)).json;
    }

    private JsonObject saveJob(Account account, String jobId) {
        if (findJob(jobId) == null) return failed("Job not found");
        boolean nowSaved = account.saved.add(jobId);
        if (!nowSaved) account.saved.remove(jobId);
        return status("success").add("message", nowSaved ? "Save" : "Unsave").json;
    }

    private JsonObject apply(Account account, JsonObject body) {
        String jobId = text(body, "jobId");
        JsonObject job = findJob(jobId);
        if (job == null) return failed("Job not found");
        if (find(account.resumes, text(body, "resumeId")) == null) return failed("Please choose one of your resumes");
        JsonObject earlier = account.applications.get(jobId);
        if (earlier != null && !earlier.get("archived").getAsBoolean()) return failed("You have already applied for this job");
        Fields application = new Fields().add("jobs_id", jobId).add("job_title", text(job, "job_title"))
                .add("company_name", text(job, "company_name")).add("app_status", "Applied");
        application.json.addProperty("archived", false);
        account.applications.put(jobId, application.json);
        account.notifications.add(new Fields().add("jobs_id", jobId).add("designation", text(job, "designation"))
                .add("company_name", text(job, "company_name")).add("app_status", "Applied").json);
        return status("Success").add("message", "Applied successfully").json;
    }

    private JsonObject archive(Account account, String jobId) {
        JsonObject application = account.applications.get(jobId);
        if (application == null || application.get("archived").getAsBoolean()) return failed("No application for this job");
        application.addProperty("archived", true);
        return status("success").add("message", "Archived").json;
    }

    private JsonObject search(Account account, String titles) {
        JsonArray found = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("jobs")) {
            String title = text(element.getAsJsonObject(), "job_title").toLowerCase(Locale.ROOT);
            for (String term : titles.toLowerCase(Locale.ROOT).split(",")) {
                if (!term.trim().isEmpty() && title.contains(term.trim())) {
                    found.add(jobJson(account, element.getAsJsonObject(), false));
                    break;
                }
            }
        }
        if (found.size() == 0) return failed("No jobs found");
        return status("success").add("jobs", found).json;
    }

    private JsonObject findJob(String jobId) {
        return find(seed.getAsJsonArray("jobs"), jobId);
    }

    /**
     * A job as the app reads it; with the gap set, each asked skill's rating against the user's.
     */
    private JsonObject jobJson(Account account, JsonObject job, boolean withGap) {
        Fields result = new Fields();
        for (String key : new String[]{"id", "job_title", "company_name", "designation", "description", "exp_min", "exp_max",
                "ctc_min", "ctc_max", "job_type", "qualification", "field_of_study", "no_of_vacancies"}) {
            result.add(key, text(job, key));
        }
        JsonArray locations = new JsonArray();
        for (JsonElement city : job.getAsJsonArray("locations")) locations.add(new Fields().add("city", city.getAsString()).json);
        result.add("location", locations.toString());
        JsonArray names = new JsonArray();
        JsonArray gaps = new JsonArray();
        Map<String, Double> skills = withGap ? skills(account) : new HashMap<>();
        for (Map.Entry<String, JsonElement> skill : job.getAsJsonObject("skills").entrySet()) {
            names.add(skill.getKey());
            int wanted = skill.getValue().getAsInt();
            int user = skills.getOrDefault(skill.getKey().toLowerCase(Locale.ROOT), 0.0).intValue();
            gaps.add(new Fields().add("skill_name", skill.getKey()).add("job_rating", String.valueOf(wanted))
                    .add("user_rating", String.valueOf(user)).add("gap", String.valueOf(Math.max(wanted - user, 0))).json);
        }
        result.add("skills_list", names);
        if (withGap) result.add("skills_gap", gaps);
        result.json.addProperty("saved", account.saved.contains(text(job, "id")));
        return result.json;
    }

    // ---- files ----

    private JsonObject uploadResume(Account account, Map<String, Backend.Part> parts) {
        Backend.Part resume = parts.get("resume");
        String title = parts.containsKey("resume_title") ? parts.get("resume_title").text().trim() : "";
        if (resume == null || resume.content.length == 0) return failed("Please choose a resume file");
        if (title.isEmpty()) return failed("Please give the resume a title");
        String key = store(resume);
        account.resumes.add(new Fields().add("id", String.valueOf(nextId++)).add("user_id", account.id)
                .add("resume_url", url + "files/" + key).add("resume_name", resume.fileName).add("resume_title", title).json);
        return status("success").add("message", "Resume uploaded").json;
    }

    private JsonObject mailUploadInstructions(Account account) {
        String email = account.user.get("communication_email");
        if (email.isEmpty()) return failed("Please add your email to your profile first");
        // Only prints the instructions to standard output, where a live backend would mail them,
        // yet the reply still reports the mail as sent.
        System.out.println("[mail stand-in] to " + email + ": open " + url + " on a desktop and upload your resume there.");
        return status("success").add("message", "Mail sent to " + email).json;
    }

    private JsonObject uploadPicture(Account account, Backend.Part image) {
        if (image == null || image.content.length == 0) return failed("Please choose a picture");
        account.picture = store(image);
        return status("success").add("message", "Picture uploaded").json;
    }

    private String store(Backend.Part file) {
        String key = UUID.randomUUID().toString();
        files.put(key, file);
        return key;
    }

    // ---- helpers ----

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static void copy(JsonObject body, Map<String, String> target, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) target.put(pairs[i + 1], text(body, pairs[i]));
    }

    private static Fields status(String status) {
        return new Fields().add("status", status);
    }

    private static JsonObject failed(String message) {
        return status("failed").add("message", message).json;
    }

    private static Backend.Reply ok(JsonElement body) {
        return Backend.Reply.json(200, body);
    }

    /**
     * A JsonObject built by chained adds.
     */
    private static final class Fields {
        final JsonObject json;

        Fields() {
            this(new JsonObject());
        }

        Fields(JsonObject json) {
            this.json = json;
        }

        Fields add(String key, String value) {
            json.addProperty(key, value);
            return this;
        }

        Fields add(String key, JsonElement value) {
            json.add(key, value);
            return this;
        }
    }
}
