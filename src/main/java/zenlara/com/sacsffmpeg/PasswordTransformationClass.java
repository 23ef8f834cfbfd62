package zenlara.com.sacsffmpeg;

import android.text.method.PasswordTransformationMethod;

/**
 * Masks the site password field.
 */
public class PasswordTransformationClass extends PasswordTransformationMethod {
}
