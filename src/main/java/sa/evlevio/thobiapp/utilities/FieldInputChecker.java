/*
 * Static checks for form input: an allowed character set, a twelve-digit mobile format, an
 * inclusive number range and a maximum length. A null string argument throws NullPointerException.
 */
package sa.evlevio.thobiapp.utilities;

public class FieldInputChecker
{
    public static boolean checkAlphanumeric(String name)
    {
        // The first character must come from the listed letter and digit classes, and spaces may
        // follow, so "ab " passes but " ab" and "" fail.
        if (name.matches("^[a-zA-Z0-9ء-غف-ي٠-٩][a-zA-Z0-9ء-غف-ي٠-٩ ]*$"))
        {
            return true;
        }

        return false;
    }

    public static boolean checkMobileNumber(String mobile)
    {
        if (mobile.matches("^9665[0-9]{8}$"))
        {
            return true;
        }

        return false;
    }

    public static boolean checkNumberRange(int min,int max,int num)
    {
        if( num>= min && num<=max)
        {
            return true;
        }
        return false;
    }
    public static boolean checkSize(int size,String name)
    {
        if(name.length()<= size)
        {
            return true;
        }
        return false;
    }
}
