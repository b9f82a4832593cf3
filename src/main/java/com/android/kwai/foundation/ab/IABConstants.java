/*
 * Names the shared-preferences file and the keys under which the fetcher stores the config JSON,
 * the fetch and update times, and the last outcome.
 */
package com.android.kwai.foundation.ab;

interface IABConstants {

    String AB_TEST_JSON_DATA = "ab_test_json_data";

    String AB_TEST_LAST_FETCH_MILLS = "ab_test_last_fetch_mills";

    String AB_TEST_LAST_UPDATE_MILLS = "ab_test_last_update_mills";

    String AB_TEST_LAST_UPDATE_SUCCESS = "ab_test_last_update_success";

    String FILE_NAME = "ab_test_file";
}
