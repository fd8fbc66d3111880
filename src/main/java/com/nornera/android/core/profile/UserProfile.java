/*
 * Stores a user's birth date, gender and age range as a persisted model, with version 0 and the
 * cryptography flag on. The setters normalize input: a future birth date becomes null, a null
 * gender becomes UNDEFINED, and negative ages are raised to 0. parseToJSON writes only the fields
 * that hold a value, and parseFromJSON turns missing keys back into those defaults. equals and
 * hashCode compare birth dates by formatted calendar day, which is the same precision the JSON
 * form keeps. The static helpers restore or clear through a fresh default instance.
 */
package com.nornera.android.core.profile;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.private_.PersistentModel;
import com.nornera.android.core.private_.StorageException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@ApiAccess
public class UserProfile
    extends
      PersistentModel
{
  private static final long serialVersionUID = -1436729049804573382L;

  /**
   * Date format used to express dates
   */
  private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);

  /**
   * Indicates whether the cryptography functions should be used or not
   */
  private static final boolean CRYPTOGRAPHY_ENABLED = true;

  /**
   * This class' version
   */
  private static final int VERSION = 0;

  /**
   * This class' unique name
   */
  private static final String UNIQUE_NAME = "UserProfile";

  // Gender values
  private static final String VALUE_GENDER_MALE = "masculine";

  private static final String VALUE_GENDER_FEMALE = "feminine";

  private static final String VALUE_GENDER_UNDEFINED = "undefined";

  /**
   * Zero means no age is known: setAgeRange raises lower values to it, and parseToJSON omits any
   * age not above it.
   */
  public static final int AGE_UNDEFINED = 0;


  @Nullable
  private Date birthDate;
  private Gender gender;
  /**
   * Each bound is clamped on its own, so setAgeRange(-5, 30) stores 0 and 30.
   */
  private int minAge;
  private int maxAge;

  /**
   * Supported Genders
   */
  @ApiAccess
  public enum Gender
  {
    MALE(VALUE_GENDER_MALE),
    FEMALE(VALUE_GENDER_FEMALE),
    UNDEFINED(VALUE_GENDER_UNDEFINED);

    /**
     * The {@link Gender} value
     */
    private final String value;

    Gender(String value)
    {
      this.value = value;
    }

    /**
     * A value that is not recognized falls to UNDEFINED. The value must not be null, because a
     * switch on a null String throws NullPointerException.
     */
    public static Gender genderFromValue(String value)
    {
      switch(value)
      {
        case VALUE_GENDER_MALE:
          return MALE;
        case VALUE_GENDER_FEMALE:
          return FEMALE;
        case VALUE_GENDER_UNDEFINED:
        default:
          return UNDEFINED;
      }
    }

    public String getValue()
    {
      return value;
    }

    /**
     * Returns the stored value, so the profile's toString prints "masculine" and not MALE.
     */
    @Override
    @NonNull
    public String toString()
    {
      return value;
    }
  }

  public UserProfile()
  {
    this(Gender.UNDEFINED, null, AGE_UNDEFINED, AGE_UNDEFINED);
  }

  public UserProfile(Gender gender, @Nullable Date birthDate)
  {
    this(gender, birthDate, AGE_UNDEFINED, AGE_UNDEFINED);
  }

  public UserProfile(Gender gender, int minAge, int maxAge)
  {
    this(gender, null, minAge, maxAge);
  }

  /**
   * Every constructor ends here, so the setters' normalization also applies to constructor
   * arguments.
   */
  public UserProfile(Gender gender, @Nullable Date birthDate, int minAge, int maxAge)
  {
    super(VERSION, CRYPTOGRAPHY_ENABLED);
    setGender(gender);
    setBirthDate(birthDate);
    setAgeRange(minAge, maxAge);
  }

  /**
   * Returns null when restore reports false, for example when nothing was saved.
   */
  @Nullable
  public static UserProfile getSavedProfile(Context context)
  {
    UserProfile userProfile = new UserProfile();
    if(userProfile.restore(context))
    {
      return userProfile;
    }
    return null;
  }

  public static boolean clearSavedProfile(Context context)
  {
    return new UserProfile().clear(context);
  }

  @Nullable
  public Date getBirthdate()
  {
    return birthDate;
  }

  /**
   * Uses the MM/dd/yyyy English pattern, so 3 March 1990 gives "03/03/1990". Callers in this class
   * check birthDate for null before calling it.
   */
  public String getFormattedBirthDate()
  {
    return sDateFormat.format(birthDate);
  }

  /**
   * The birthDate to set to the {@link UserProfile}.
   *
   */
  public void setBirthDate(@Nullable Date birthDate)
  {
    // Validate birthdate - must be in past
    if(birthDate != null && birthDate.getTime() > System.currentTimeMillis())
    {
      // A future date is dropped silently instead of being rejected, judged against the current
      // clock.
      this.birthDate = null;
    }
    else
    {
      this.birthDate = birthDate;
    }
  }

  public Gender getGender()
  {
    return gender;
  }

  /**
   * Sets the gender information.<br />
   * One can set its value to {@link Gender#UNDEFINED} when it is not available.
   * Setting this value to null will have the same result as setting
   * it to {@link Gender#UNDEFINED}.
   *
   */
  public void setGender(Gender gender)
  {
    this.gender = (gender == null) ? Gender.UNDEFINED : gender;
  }

  public void setAgeRange(int fromAge, int toAge)
  {
    // An undefined age is stored as 0 and never as a negative number.
    minAge = Math.max(AGE_UNDEFINED, fromAge);
    maxAge = Math.max(AGE_UNDEFINED, toAge);
  }

  public int getMinAge()
  {
    return minAge;
  }

  public int getMaxAge()
  {
    return maxAge;
  }

  /**
   * Fields without a value are left out. A default profile gives {}, while FEMALE with ages 18 to
   * 24 gives gender "feminine", min_age 18 and max_age 24.
   */
  @Override
  public JSONObject parseToJSON() throws StorageException
  {
    JSONObject json = new JSONObject();
    try
    {
      if(birthDate != null)
      {
        json.put("birthdate", getFormattedBirthDate());
      }
      if(gender != null && gender != Gender.UNDEFINED)
      {
        json.put("gender", gender.getValue());
      }
      if(minAge > AGE_UNDEFINED)
      {
        json.put("min_age", minAge);
      }
      if(maxAge > AGE_UNDEFINED)
      {
        json.put("max_age", maxAge);
      }
    }
    catch(JSONException e)
    {
      throw new StorageException("UserProfile mapping has failed", e);
    }
    return json;
  }

  @Override
  public void parseFromJSON(JSONObject json) throws StorageException
  {
    try
    {
      // Missing keys fall back to AGE_UNDEFINED. Stored numbers are taken as they are, without the
      // clamping that setAgeRange applies.
      minAge = json.optInt("min_age", AGE_UNDEFINED);
      maxAge = json.optInt("max_age", AGE_UNDEFINED);
      if(json.has("birthdate"))
      {
        String date = json.getString("birthdate");
        // Parses with the same pattern parseToJSON wrote, so the time of day is lost and the
        // result is midnight in the formatter's time zone.
        birthDate = sDateFormat.parse(date);
      }
      else
      {
        birthDate = null;
      }
      // A missing key means UNDEFINED, which mirrors parseToJSON leaving UNDEFINED out.
      if(json.has("gender"))
      {
        String gender = json.getString("gender");
        this.gender = Gender.genderFromValue(gender);
      }
      else
      {
        this.gender = Gender.UNDEFINED;
      }
    }
    catch(JSONException | ParseException e)
    {
      // JSON errors and date parse errors both come out as StorageException, with the original
      // cause kept.
      throw new StorageException(e.getMessage(), e);
    }
  }

  @Override
  public boolean save(Context context)
  {
    return super.save(context);
  }

  @Override
  public boolean restore(Context context)
  {
    return super.restore(context);
  }

  /**
   * The fields are reset only when super.clear succeeds, so a failed clear leaves the values in
   * memory unchanged.
   */
  @Override
  public boolean clear(Context context)
  {
    boolean cleared = super.clear(context);
    if(cleared)
    {
      this.birthDate = null;
      this.gender = Gender.UNDEFINED;
      this.minAge = UserProfile.AGE_UNDEFINED;
      this.maxAge = UserProfile.AGE_UNDEFINED;
    }
    return cleared;
  }

  /**
   * Checks if this Profile is already saved.
   * The check is computationally expensive, as we have to restore the saved profile
   *
   * @param context the context to use
   * @return true if it is saved, false otherwise
   */
  public boolean isSaved(Context context)
  {
    // Restores a fresh copy and compares it with equals. A null result, when nothing was saved,
    // makes equals return false.
    UserProfile savedProfile = getSavedProfile(context);
    return equals(savedProfile);
  }

  /**
   * True when a birth date is set, the gender is defined, or both ages are positive. An age range
   * of 18 to 0 with no other data gives false.
   */
  public boolean isValid()
  {
    return birthDate != null || (gender != Gender.UNDEFINED || (minAge > AGE_UNDEFINED && maxAge > AGE_UNDEFINED));
  }

  @Override
  @NonNull
  public String toString()
  {
    return String.format(Locale.US, "[Birthdate:%s] [Gender:%s] [Age Range:%s-%s]", birthDate != null ?
        sDateFormat.format(birthDate) :
        null, gender, minAge, maxAge);
  }

  /**
   * Two instants on the same calendar day compare equal, matching the day precision kept in JSON.
   */
  private boolean compareDates(Date d1, Date d2)
  {
    String date1 = sDateFormat.format(d1);
    String date2 = sDateFormat.format(d2);

    return date1.equals(date2);
  }

  @Override
  public boolean equals(Object o)
  {
    if(this == o)
    {
      return true;
    }
    if(o == null || getClass() != o.getClass())
    {
      return false;
    }

    UserProfile that = (UserProfile) o;

    // Two null dates are equal, and exactly one null date makes the profiles unequal.
    if(birthDate != null ? (that.birthDate == null || !compareDates(birthDate, that.birthDate)) : that.birthDate != null)
    {
      return false;
    }
    if(gender != that.gender)
    {
      return false;
    }
    if(minAge != that.minAge)
    {
      return false;
    }
    if(maxAge != that.maxAge)
    {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode()
  {
    // Hashes the formatted day, as equals compares birth dates by day.
    int result = birthDate != null ? sDateFormat.format(birthDate).hashCode() : 0;
    // Standard 31-multiplier mixing. It stays consistent with equals because each field it uses is
    // compared there.
    result = 31 * result + minAge;
    result = 31 * result + maxAge;
    result = 31 * result + (gender != null ? gender.hashCode() : 0);
    return result;
  }

  @Override
  public String getUniqueName()
  {
    return UNIQUE_NAME;
  }

  /**
   * No migration is done between stored versions; upgrade and downgrade leave the data as it is.
   */
  @Override
  protected void onUpgrade(int version, String model)
  {

  }

  @Override
  protected void onDowngrade(int version, String model)
  {

  }
}
