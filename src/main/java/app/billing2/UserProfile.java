/*
 * Holds the fields of one UserTable row: user_id, first and last name, email and password. Unlike
 * the billing2 models it has no Gson annotations, and its fields are private and reached only
 * through the accessors.
 */
package app.billing2;

public class UserProfile {
    private int userId;
    private String firstName, lastName, email, password;

    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
}
