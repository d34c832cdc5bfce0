/*
 * Fetches one staff member of a site and maps the JSON object; request and parse errors propagate
 * to the caller.
 */
package com.weldaza.fma.feature.staff.domain.interactor

import com.weldaza.fma.core.data.remote.ApiClient
import entity.StaffEntity
import mapper.toStaffEntity
import org.json.JSONObject

class GetStaff(private val api: ApiClient) {
    suspend operator fun invoke(staffId: Long, siteId: String): StaffEntity =
        JSONObject(api.get("sites/$siteId/staff/$staffId")).toStaffEntity()
}
