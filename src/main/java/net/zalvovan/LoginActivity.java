/*
 * Exposes com.zalvovan.LoginActivity under this package, adding no members and inheriting all
 * behavior unchanged.
 */
package net.zalvovan;

public class LoginActivity extends com.zalvovan.LoginActivity {
}
