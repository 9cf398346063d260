/*
 * Part of the stand-in for the app's backend server (which can't be had): accounts. Register,
 * OTPs per mobile (written to the log instead of an SMS), login with its expiry and verification
 * checks, device tokens, forgotten password, change of mobile number and the user types.
 */
package backend;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class AccountApi {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final Backend b;

    AccountApi(Backend b) {
        this.b = b;
    }

    void routes(Router r) {
        r.post("ws/user/register", this::register);
        r.post("ws/user/otp/generate", this::generateOtp);
        r.post("ws/user/forgetPassword/otp", this::generateOtp);
        r.post("ws/user/otp/verify", this::verifyOtp);
        r.post("ws/auth/login", this::login);
        r.post("ws/user/update/devicetoken/{mobile}", this::deviceToken);
        r.post("ws/user/forgetPassword/verify", this::forgotPassword);
        r.post("ws/user/changeMobile/otp", this::changeMobileOtp);
        r.post("ws/user/changeMobile/verify", this::changeMobileVerify);
        r.get("ws/user/userTypes", this::userTypes);
    }

    static boolean validMobile(String m) {
        return m != null && m.matches("\\d{6,15}");
    }

    private Reply register(Req r) {
        State s = b.state;
        String number = r.fs("number");
        if (!validMobile(number)) return Reply.reg(400, 400, "Please enter a valid mobile number");
        if (r.fs("password").isEmpty()) return Reply.reg(400, 400, "Password is required");
        if (r.fs("name").isEmpty()) return Reply.reg(400, 400, "Name is required");
        if (r.fs("userType").isEmpty()) return Reply.reg(400, 400, "User type is required");
        State.User u = s.user(number);
        if (u != null && u.verified) return Reply.reg(409, 409, "Mobile number already registered");
        long now = System.currentTimeMillis();
        if (u == null) {
            u = new State.User();
            u.id = s.nextId("u");
            u.number = number;
            u.createdOn = now;
            u.expiresOn = LocalDate.now(Geo.ZONE).plusDays(s.settings.accountValidDays).toString();
            s.users.add(u);
        }
        // An unverified registration is overwritten by the new one (its id and expiry stay).
        u.userType = r.fs("userType");
        u.name = r.fs("name");
        u.dob = r.fs("dob");
        u.gender = r.fs("gender");
        u.countryCode = r.fs("countryCode");
        u.email = r.fs("email");
        u.passwordHash = State.hash(r.fs("password"));
        u.country = r.fs("country");
        u.state = r.fs("state");
        u.district = r.fs("district");
        u.address = r.fs("address");
        u.city = r.fs("city");
        u.boatType = r.fs("boatType");
        u.boatSize = r.fs("boatSize");
        u.location = new State.Loc();
        u.location.lat = Geo.num(r.f("location.lat"), 0);
        u.location.lng = Geo.num(r.f("location.lng"), 0);
        u.location.name = r.fs("location.name");
        u.verified = false;
        boolean known = false;
        for (State.UserType t : s.userTypes) known |= t.userType.equalsIgnoreCase(u.userType);
        if (!known) {
            State.UserType t = new State.UserType();
            t.userType = u.userType;
            s.userTypes.add(t);
        }
        return Reply.reg(200, 0, "Registered. Verify OTP", "userId", u.id, "userID", u.id);
    }

    /** Makes and keeps a new OTP for mobile; the SMS the real server sends goes to the log. */
    static String newOtp(State s, String mobile, String purpose) {
        State.Otp o = new State.Otp();
        o.mobile = mobile;
        o.purpose = purpose;
        o.code = String.format("%06d", RANDOM.nextInt(1_000_000));
        o.createdOn = System.currentTimeMillis();
        o.expiresAt = o.createdOn + s.settings.otpValidHours * 3_600_000L;
        s.otps.put(mobile, o);
        s.lastOtps.put(mobile, o.code);
        Backend.log("SMS to " + mobile + ": your OTP is " + o.code + " (" + purpose + ")");
        return o.code;
    }

    /** Checks and uses up the OTP of mobile; any verify call accepts an OTP generated for its mobile. */
    static boolean useOtp(State s, String mobile, String code) {
        State.Otp o = s.otps.get(mobile);
        if (o == null || code == null || !o.code.equals(code.trim()) || o.expiresAt < System.currentTimeMillis()) return false;
        s.otps.remove(mobile);
        return true;
    }

    private Reply generateOtp(Req r) {
        State s = b.state;
        String mobile = r.fs("mobile");
        if (s.user(mobile) == null && !s.pendingMobileChanges.containsKey(mobile)) {
            return Reply.reg(404, 404, "Mobile number not registered");
        }
        newOtp(s, mobile, r.path().contains("forgetPassword") ? "forgot password" : "verification");
        return Reply.reg(200, 0, "OTP sent");
    }

    private Reply verifyOtp(Req r) {
        State s = b.state;
        String mobile = r.fs("mobile");
        State.User u = s.user(mobile);
        if (u == null) return Reply.reg(404, 404, "Mobile number not registered");
        if (!useOtp(s, mobile, r.f("otp"))) return Reply.reg(400, 400, "Invalid OTP");
        u.verified = true;
        return Reply.reg(200, 0, "Mobile number verified");
    }

    private Reply login(Req r) {
        State s = b.state;
        State.User u = s.user(r.fs("mobile"));
        if (u == null || u.isDeleted || !u.passwordHash.equals(State.hash(r.fs("password")))) {
            return Reply.of(401, 401, "Invalid mobile number or password");
        }
        if (s.expired(u, System.currentTimeMillis())) {
            return Reply.of(200, 100, "Your account has been expired. Please contact administrator");
        }
        if (!u.verified) return Reply.of(403, 101, "Mobile number not verified");
        String token = UUID.randomUUID().toString();
        s.tokens.put(token, u.id);
        return Reply.ok("Login successful", "accessToken", token,
                "regModel", Json.obj("isDeleted", u.isDeleted, "id", u.id, "email", u.email, "number", u.number,
                        "userType", u.userType, "profileImage", u.profileImage, "name", u.name),
                "userPermissions", Json.obj("emergencyMessages", emergency(s, u.userType)));
    }

    static boolean emergency(State s, String userType) {
        for (State.UserType t : s.userTypes) if (t.userType.equalsIgnoreCase(userType)) return t.emergencyMessages;
        return false;
    }

    /** Always 200: the app goes on to its home screen on any 200 reply. */
    private Reply deviceToken(Req r) {
        State.User u = b.state.user(r.p("mobile"));
        if (u == null) return Reply.of(200, 1, "Unknown user");
        u.device = new State.Device();
        u.device.deviceId = r.fs("deviceId");
        u.device.deviceToken = r.fs("deviceToken");
        u.device.deviceType = r.fs("deviceType");
        u.device.updatedOn = System.currentTimeMillis();
        return Reply.ok("Device token updated");
    }

    private Reply forgotPassword(Req r) {
        State s = b.state;
        String mobile = r.fs("mobile");
        State.User u = s.user(mobile);
        if (u == null) return Reply.reg(404, 404, "Mobile number not registered");
        if (r.fs("password").isEmpty()) return Reply.reg(400, 400, "Password is required");
        if (!useOtp(s, mobile, r.f("otp"))) return Reply.reg(400, 400, "Invalid OTP");
        u.passwordHash = State.hash(r.fs("password"));
        u.verified = true;
        return Reply.reg(200, 0, "Password changed");
    }

    private Reply changeMobileOtp(Req r) {
        State s = b.state;
        State.User u = s.user(r.fs("mobile"));
        String newMobile = r.fs("newMobile");
        if (u == null) return Reply.reg(404, 404, "User not found");
        if (!u.passwordHash.equals(State.hash(r.fs("password")))) return Reply.reg(401, 401, "Incorrect password");
        if (s.expired(u, System.currentTimeMillis())) return Reply.reg(403, 100, "Your account has been expired. Please contact administrator");
        if (!validMobile(newMobile)) return Reply.reg(400, 400, "Please enter a valid mobile number");
        if (newMobile.equals(u.number)) return Reply.reg(400, 400, "The new number is the same as the current one");
        if (s.user(newMobile) != null) return Reply.reg(409, 409, "Number already in use");
        s.pendingMobileChanges.put(newMobile, u.number);
        newOtp(s, newMobile, "change of mobile number");
        return Reply.reg(200, 0, "OTP sent to new number");
    }

    private Reply changeMobileVerify(Req r) {
        State s = b.state;
        String old = r.fs("mobile");
        String newMobile = r.fs("newMobile");
        if (!old.equals(s.pendingMobileChanges.get(newMobile)) || s.user(old) == null) {
            return Reply.reg(400, 400, "No change of number is pending");
        }
        if (s.user(newMobile) != null) return Reply.reg(409, 409, "Number already in use");
        if (!useOtp(s, newMobile, r.f("otp")) && !useOtp(s, old, r.f("otp"))) return Reply.reg(400, 400, "Invalid OTP");
        s.pendingMobileChanges.remove(newMobile);
        s.renumber(old, newMobile);
        return Reply.reg(200, 0, "Mobile number changed");
    }

    private Reply userTypes(Req r) {
        boolean affiliates = "true".equalsIgnoreCase(r.q("mobileApps"));
        List<Object> list = new ArrayList<>();
        for (State.UserType t : b.state.userTypes) {
            if (!affiliates || t.mobileApps) {
                list.add(Json.obj("userType", t.userType, "emergencyMessages", t.emergencyMessages));
            }
        }
        if (list.isEmpty()) return Reply.of(200, 1, "No user types");
        return Reply.ok("ok", "data", Json.obj("userTypes", list));
    }
}
