package de.obvero.sdk;

/**
 * The user that the mData server answers for this device.
 */
public class MDataUser {

    enum Gender {
        MALE("male"),
        FEMALE("female");

        private final String name;

        Gender(String name) {
            this.name = name;
        }

        String getName() {
            return name;
        }

        /**
         * @return the gender of that name, or null for a null or unknown name
         */
        static Gender forName(String name) {
            for (Gender gender : values()) {
                if (gender.name.equals(name)) {
                    return gender;
                }
            }
            return null;
        }
    }

    private final Gender gender;
    private final int age;

    MDataUser(Gender gender, int age) {
        this.gender = gender;
        this.age = age;
    }

    public boolean isMale() {
        return gender == Gender.MALE;
    }

    public boolean isFemale() {
        return gender == Gender.FEMALE;
    }

    public int getAge() {
        return age;
    }
}
