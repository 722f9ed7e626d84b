-- Tables of the objects of 002_cybefen; the platform runs this file at start.

CREATE TABLE IF NOT EXISTS country (
    country_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    country_code VARCHAR(32) NOT NULL,
    country_name VARCHAR(128) NOT NULL,
    country_fullname VARCHAR(255),
    country_timezone VARCHAR(8),
    country_areacode VARCHAR(16),
    country_locale VARCHAR(16) NOT NULL,
    country_search VARCHAR(255),
    country_valid INT NOT NULL DEFAULT 1
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS state (
    state_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    state_code VARCHAR(32) NOT NULL,
    state_name VARCHAR(128) NOT NULL,
    state_fullname VARCHAR(255),
    state_shortname VARCHAR(64),
    state_areacode VARCHAR(16),
    state_timezone VARCHAR(8),
    state_country VARCHAR(32),
    state_locale VARCHAR(16) NOT NULL,
    state_search VARCHAR(255),
    state_valid INT NOT NULL DEFAULT 1
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS city (
    city_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    city_code VARCHAR(32) NOT NULL,
    city_name VARCHAR(128) NOT NULL,
    city_fullname VARCHAR(255),
    city_state VARCHAR(32),
    city_locale VARCHAR(16) NOT NULL,
    city_search VARCHAR(255),
    city_valid INT NOT NULL DEFAULT 1
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS district (
    district_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    district_code VARCHAR(32) NOT NULL,
    district_name VARCHAR(128) NOT NULL,
    district_fullname VARCHAR(255),
    district_city VARCHAR(32),
    district_locale VARCHAR(16) NOT NULL,
    district_search VARCHAR(255),
    district_valid INT NOT NULL DEFAULT 1
) DEFAULT CHARSET=utf8mb4;

-- Tables of the objects of the packages group, organization and expert (task b).

-- Group: the table is t_group, because GROUP is a reserved word of MariaDB (objects.xml names it).
CREATE TABLE IF NOT EXISTS t_group (
    group_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    group_code VARCHAR(64),
    group_name VARCHAR(128) NOT NULL,
    group_status INT,
    group_credit BIGINT,
    group_remark TEXT,
    group_speak INT,
    group_listen INT,
    group_join INT,
    group_locale VARCHAR(16),
    group_latestTime BIGINT,
    group_owner BIGINT,
    group_path VARCHAR(255),
    group_members INT,
    group_subjects INT,
    group_member_right INT,
    group_file VARCHAR(255),
    group_member_memberright INT,
    group_member_subjectright INT,
    group_qrcode VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS member (
    member_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    member_code VARCHAR(64),
    member_name VARCHAR(128),
    member_status INT,
    member_credit INT,
    member_remark TEXT,
    member_right INT,
    member_inform INT,
    member_email VARCHAR(128),
    member_mobile VARCHAR(32),
    member_instant VARCHAR(128),
    member_group BIGINT,
    member_user BIGINT,
    member_creator BIGINT,
    member_latest BIGINT,
    member_member_right INT,
    member_subject_right INT
) DEFAULT CHARSET=utf8mb4;

-- GroupObjectRightRm.set finds a row by this key, then edits it, else adds it.
CREATE TABLE IF NOT EXISTS group_object_right (
    group_object_right_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    group_member_group BIGINT,
    group_member_groupname VARCHAR(128),
    group_object_group BIGINT,
    group_object_name VARCHAR(64),
    group_object_id BIGINT,
    group_object_right INT,
    UNIQUE KEY group_object_right_key (group_member_group, group_object_group, group_object_name, group_object_id)
) DEFAULT CHARSET=utf8mb4;

-- UserObjectRightRm.set finds a row by this key, then edits it, else adds it.
CREATE TABLE IF NOT EXISTS user_object_right (
    user_object_right_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_system_user BIGINT,
    user_system_username VARCHAR(128),
    user_object_group BIGINT,
    user_object_name VARCHAR(64),
    user_object_id BIGINT,
    user_object_right INT,
    UNIQUE KEY user_object_right_key (user_system_user, user_object_group, user_object_name, user_object_id)
) DEFAULT CHARSET=utf8mb4;

-- Organization: status -1 stop, 0 modify, 5 apply, 10 normal, the default is 10.
CREATE TABLE IF NOT EXISTS organization (
    organization_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    organization_code VARCHAR(64),
    organization_name VARCHAR(128) NOT NULL,
    organization_person VARCHAR(128),
    organization_leader VARCHAR(128),
    organization_type INT,
    organization_summary TEXT,
    organization_catalog VARCHAR(64),
    organization_tags VARCHAR(255),
    organization_url VARCHAR(255),
    organization_remark TEXT,
    organization_count INT,
    organization_staff INT,
    organization_support INT,
    organization_workingtime BIGINT,
    organization_systemPriority INT,
    organization_status INT DEFAULT 10,
    organization_owner BIGINT,
    organization_evaluate INT,
    organization_start BIGINT,
    organization_end BIGINT,
    organization_average INT,
    organization_mime VARCHAR(128),
    organization_length BIGINT,
    organization_country VARCHAR(64),
    organization_state VARCHAR(64),
    organization_city VARCHAR(64),
    organization_street VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS organization_bizregister (
    bizregister_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    bizregister_code VARCHAR(64) NOT NULL,
    bizregister_name VARCHAR(128) NOT NULL,
    bizregister_type VARCHAR(64),
    bizregister_residence VARCHAR(255),
    bizregister_hoster VARCHAR(128),
    bizregister_license VARCHAR(64),
    bizregister_scope TEXT,
    bizregister_setup VARCHAR(64),
    bizregister_start VARCHAR(64),
    bizregister_end VARCHAR(64),
    bizregister_gov VARCHAR(255),
    bizregister_organization VARCHAR(64)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS organization_coderegister (
    coderegister_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    coderegister_code VARCHAR(64) NOT NULL,
    coderegister_issue VARCHAR(255),
    coderegister_organization VARCHAR(64)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS organization_taxregister (
    taxregister_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    taxregister_code VARCHAR(64) NOT NULL,
    taxregister_name VARCHAR(128) NOT NULL,
    taxregister_account VARCHAR(64),
    taxregister_residence VARCHAR(255),
    taxregister_hoster VARCHAR(128),
    taxregister_taxtype VARCHAR(64),
    taxregister_accepttype VARCHAR(64),
    taxregister_registercode VARCHAR(64),
    taxregister_phone VARCHAR(32),
    taxregister_postcode VARCHAR(16),
    taxregister_url VARCHAR(255),
    taxregister_street VARCHAR(255),
    taxregister_condominium VARCHAR(128),
    taxregister_registertype VARCHAR(64),
    taxregister_membership VARCHAR(128),
    taxregister_standard VARCHAR(128),
    taxregister_date VARCHAR(64),
    taxregister_authority VARCHAR(255),
    taxregister_status VARCHAR(64),
    taxregister_organization VARCHAR(64)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS trademark (
    trademark_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    trademark_code VARCHAR(64),
    trademark_name VARCHAR(128) NOT NULL,
    trademark_authorizer VARCHAR(128),
    trademark_tag VARCHAR(255),
    trademark_catalog VARCHAR(64),
    trademark_status INT,
    trademark_start VARCHAR(64),
    trademark_country VARCHAR(64),
    trademark_organization BIGINT
) DEFAULT CHARSET=utf8mb4;

-- Qualification: status -1 stop, 0 apply, 1 normal, a non-CS add is an apply (0).
CREATE TABLE IF NOT EXISTS qualification (
    qualification_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    qualification_code VARCHAR(64),
    qualification_name VARCHAR(128) NOT NULL,
    qualification_grade VARCHAR(64),
    qualification_authorizer VARCHAR(128),
    qualification_type INT,
    qualification_tag VARCHAR(255),
    qualification_catalog VARCHAR(64),
    qualification_status INT DEFAULT 0,
    qualification_owner BIGINT,
    qualification_organization BIGINT,
    qualification_count INT,
    qualification_demand TEXT
) DEFAULT CHARSET=utf8mb4;

-- Certificates: status -1 stop, 0 apply, 1 normal, only CS and auditors add normal ones.
CREATE TABLE IF NOT EXISTS certificates (
    certificates_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    certificates_code VARCHAR(64),
    certificates_name VARCHAR(128) NOT NULL,
    certificates_getter VARCHAR(128),
    certificates_grade VARCHAR(64),
    certificates_start VARCHAR(64),
    certificates_end VARCHAR(64),
    certificates_status INT DEFAULT 0,
    certificates_user BIGINT,
    certificates_organization BIGINT,
    certificates_qualification BIGINT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS organization_component (
    component_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    component_code VARCHAR(64) NOT NULL,
    component_name VARCHAR(128),
    component_organization BIGINT,
    component_group BIGINT,
    component_type INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS org_expert (
    org_expert_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_expert_code VARCHAR(64),
    org_expert_name VARCHAR(128) NOT NULL,
    org_expert_title VARCHAR(128),
    org_expert_remark TEXT,
    org_expert_type INT,
    org_expert_expert INT,
    org_expert_employ VARCHAR(128),
    org_expert_introduction TEXT,
    org_expert_organization BIGINT
) DEFAULT CHARSET=utf8mb4;

-- HDEquipment: the table is hd_equipment (objects.xml names it).
CREATE TABLE IF NOT EXISTS hd_equipment (
    hd_equipment_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    hd_equipment_code VARCHAR(64),
    hd_equipment_name VARCHAR(128) NOT NULL,
    hd_equipment_type VARCHAR(64),
    hd_equipment_tags VARCHAR(255),
    hd_equipment_performance TEXT,
    hd_equipment_remark TEXT,
    hd_equipment_organization BIGINT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS appraisal_catalog (
    appraisal_catalog_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    appraisal_catalog_code VARCHAR(64),
    appraisal_catalog_name VARCHAR(128) NOT NULL,
    appraisal_catalog_unit VARCHAR(64),
    appraisal_catalog_min BIGINT,
    appraisal_catalog_max BIGINT,
    appraisal_catalog_remark TEXT,
    appraisal_catalog_catalog VARCHAR(64)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS job_catalog (
    jobcatalog_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    jobcatalog_code VARCHAR(64) NOT NULL,
    jobcatalog_name VARCHAR(128) NOT NULL
) DEFAULT CHARSET=utf8mb4;

-- OrganizationCatalog: group 0 and user 0 mark a catalog for everybody.
CREATE TABLE IF NOT EXISTS organization_catalog (
    catalog_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    catalog_code VARCHAR(64) NOT NULL,
    catalog_name VARCHAR(128) NOT NULL,
    catalog_type VARCHAR(64),
    catalog_group BIGINT DEFAULT 0,
    catalog_user BIGINT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

-- Expert: status -1 stop, 0 modify, 5 apply, 10 normal.
CREATE TABLE IF NOT EXISTS expert (
    expert_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    expert_code VARCHAR(64),
    expert_name VARCHAR(128) NOT NULL,
    expert_gender INT,
    expert_catalog VARCHAR(64),
    expert_tags VARCHAR(255),
    expert_organization BIGINT,
    expert_employ VARCHAR(128),
    expert_title VARCHAR(128),
    expert_job VARCHAR(128),
    expert_work INT,
    expert_licence VARCHAR(64),
    expert_remark TEXT,
    expert_owner BIGINT,
    expert_user BIGINT,
    expert_systemPriority INT,
    expert_status INT DEFAULT 0,
    expert_support INT,
    expert_workingtime BIGINT,
    expert_evaluate INT,
    expert_average INT,
    expert_country VARCHAR(64),
    expert_state VARCHAR(64),
    expert_city VARCHAR(64),
    expert_street VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

-- Tables of the objects of the packages contact, profile, space, social and system (task d1).

-- contact_owner 0 = a system contact (ContactAnswer searches contact_owner=0), contact_default is searched as 0 or 1.
CREATE TABLE IF NOT EXISTS contact (
    contact_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    contact_code VARCHAR(64),
    contact_name VARCHAR(128),
    contact_remark TEXT,
    contact_owner BIGINT DEFAULT 0,
    contact_objectName VARCHAR(64),
    contact_objectId BIGINT,
    contact_property INT,
    contact_catalog VARCHAR(255),
    contact_tags VARCHAR(255),
    contact_color INT,
    contact_default INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

-- telephone_phone is filled in for display by ContactTelephoneOp.getFields
CREATE TABLE IF NOT EXISTS contact_telephone (
    telephone_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    telephone_code VARCHAR(64),
    telephone_name VARCHAR(128),
    telephone_number VARCHAR(64),
    telephone_areacode VARCHAR(16),
    telephone_intercode VARCHAR(16),
    telephone_type INT,
    telephone_contact BIGINT,
    telephone_phone VARCHAR(64)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS contact_email (
    email_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    email_code VARCHAR(64),
    email_name VARCHAR(128),
    email_address VARCHAR(255),
    email_contact BIGINT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS contact_instance (
    instance_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    instance_code VARCHAR(64),
    instance_name VARCHAR(128),
    instance_type VARCHAR(64),
    instance_address VARCHAR(255),
    instance_contact BIGINT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS contact_url (
    contact_url_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    contact_url_code VARCHAR(64),
    contact_url_name VARCHAR(128),
    contact_url_address VARCHAR(255),
    contact_url_contact BIGINT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS contact_address (
    address_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    address_code VARCHAR(64),
    address_name VARCHAR(128),
    address_country VARCHAR(64),
    address_state VARCHAR(64),
    address_city VARCHAR(64),
    address_street VARCHAR(255),
    address_landmark VARCHAR(255),
    address_zip VARCHAR(64),
    address_contact BIGINT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS contact_profile (
    contact_profile_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    contact_profile_code VARCHAR(64),
    contact_profile_name VARCHAR(128),
    contact_profile_sex INT,
    contact_profile_birthday BIGINT,
    contact_profile_title VARCHAR(128),
    contact_profile_unit VARCHAR(255),
    contact_profile_organization VARCHAR(255),
    contact_profile_department VARCHAR(128),
    contact_profile_position VARCHAR(128),
    contact_profile_remark TEXT,
    contact_profile_language VARCHAR(64),
    contact_profile_country BIGINT,
    contact_profile_contact BIGINT
) DEFAULT CHARSET=utf8mb4;

-- favorite_linkId and favorite_set are searched as 0 when not given (FavoriteOp.checkName/checkExist)
CREATE TABLE IF NOT EXISTS favorite (
    favorite_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    favorite_code VARCHAR(64),
    favorite_name VARCHAR(128) NOT NULL,
    favorite_linkObject VARCHAR(64),
    favorite_linkId BIGINT DEFAULT 0,
    favorite_url VARCHAR(255),
    favorite_color VARCHAR(64),
    favorite_tag VARCHAR(255),
    favorite_set BIGINT DEFAULT 0,
    favorite_owner BIGINT
) DEFAULT CHARSET=utf8mb4;

-- favorite_set_owner is searched as 0 when not given (FavoriteSetOp.checkName)
CREATE TABLE IF NOT EXISTS favorite_set (
    favorite_set_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    favorite_set_code VARCHAR(64),
    favorite_set_name VARCHAR(128) NOT NULL,
    favorite_set_color VARCHAR(64),
    favorite_set_tag VARCHAR(255),
    favorite_set_status INT,
    favorite_set_owner BIGINT DEFAULT 0,
    favorite_set_remark TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS friend (
    friend_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    friend_code VARCHAR(64),
    friend_name VARCHAR(128),
    friend_status INT,
    friend_tag VARCHAR(255),
    friend_color VARCHAR(64),
    friend_owner BIGINT,
    friend_ownername VARCHAR(128),
    friend_other BIGINT,
    friend_remark TEXT
) DEFAULT CHARSET=utf8mb4;

-- interaction_name holds the content (like, comment)
CREATE TABLE IF NOT EXISTS interaction (
    interaction_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    interaction_code VARCHAR(64),
    interaction_name VARCHAR(255),
    interaction_url VARCHAR(255),
    interaction_linkName VARCHAR(64),
    interaction_linkId BIGINT,
    interaction_status INT,
    interaction_tag VARCHAR(255),
    interaction_color VARCHAR(64),
    interaction_owner BIGINT,
    interaction_remark TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS profile (
    profile_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    profile_code VARCHAR(64),
    profile_name VARCHAR(128),
    profile_describe TEXT,
    profile_motto BIGINT,
    profile_sex INT,
    profile_source VARCHAR(255),
    profile_resident VARCHAR(128),
    profile_jobarea VARCHAR(255),
    profile_tag VARCHAR(255),
    profile_color VARCHAR(64),
    profile_degree INT,
    profile_mode INT,
    profile_status INT,
    profile_owner BIGINT,
    profile_orgname VARCHAR(128),
    profile_remark TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS resume (
    resume_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    resume_code VARCHAR(64),
    resume_name VARCHAR(128),
    resume_blob LONGBLOB,
    resume_mime VARCHAR(255),
    resume_path VARCHAR(255),
    resume_color VARCHAR(64),
    resume_length BIGINT,
    resume_status INT,
    resume_owner BIGINT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS space (
    space_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    space_code VARCHAR(64),
    space_name VARCHAR(128),
    space_status INT,
    space_type INT,
    space_remark TEXT,
    space_owner BIGINT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS partner (
    partner_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    partner_code VARCHAR(64),
    partner_name VARCHAR(128),
    partner_status INT,
    partner_remark TEXT,
    partner_space BIGINT,
    partner_user BIGINT,
    partner_creator BIGINT,
    partner_latest BIGINT
) DEFAULT CHARSET=utf8mb4;

-- the last three columns are the FIELE_* constants of EventRecord
CREATE TABLE IF NOT EXISTS event_record (
    event_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    event_code VARCHAR(64),
    event_name VARCHAR(128),
    event_remark TEXT,
    event_user BIGINT,
    event_userdisplay VARCHAR(128),
    event_account VARCHAR(128),
    event_time BIGINT,
    event_tags VARCHAR(255),
    event_from VARCHAR(255),
    event_from_type INT,
    event_url VARCHAR(255),
    event_from_objid BIGINT,
    event_account_nick VARCHAR(128),
    event_account_to_otheraccount_id VARCHAR(64),
    event_account_to_otheraccount_nick VARCHAR(128)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS app_config (
    appconfig_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    appconfig_code VARCHAR(64),
    appconfig_name VARCHAR(128),
    appconfig_pagecount INT,
    appconfig_ratio INT,
    appconfig_store INT,
    appconfig_days INT,
    appconfig_template BIGINT,
    appconfig_user BIGINT,
    appconfig_device BIGINT
) DEFAULT CHARSET=utf8mb4;

-- Tables of the objects of the packages product (with product.gift, product.service), evaluate and ibank (task c).
-- Statuses: the code names 0 as the first state of a new record (apply, cart, create, info), so they default to 0.
-- Link ids that the code searches with "= 0" for "none" (system bank, own organization/expert) default to 0.
-- modifyIp/modifyTime/createTime: named by the code for these objects (AbsProductOp.restoreAbsProduct/restoreGoods,
-- OrderMessageService timeouts via getModifyTime, IbankInvoiceOp.setInitPrevInfo ORDER BY createTime).

-- Product (AbsProduct): status -2 pause, -1 stop, 0 apply, 1 normal; product_code is required (ProductOp.checkCode).
CREATE TABLE IF NOT EXISTS product (
    product_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    product_code VARCHAR(64) NOT NULL,
    product_name VARCHAR(128),
    product_version VARCHAR(255),
    product_type VARCHAR(64),
    product_catalog VARCHAR(64),
    product_tags VARCHAR(255),
    product_supplier VARCHAR(128),
    product_trademark BIGINT,
    product_imark VARCHAR(255),
    product_organization BIGINT DEFAULT 0,
    product_expert BIGINT DEFAULT 0,
    product_listprice BIGINT,
    product_price BIGINT,
    product_unit VARCHAR(64),
    product_currency VARCHAR(64),
    product_next_update BIGINT,
    product_weight_unit VARCHAR(64),
    product_weight VARCHAR(64),
    product_gross_weight VARCHAR(64),
    product_systemPriority INT,
    product_personalPriority INT,
    product_remark TEXT,
    product_status INT DEFAULT 0,
    product_qrinfo VARCHAR(255),
    product_owner BIGINT,
    product_mime VARCHAR(255),
    product_length BIGINT,
    product_author VARCHAR(128),
    product_total INT,
    product_specification TEXT,
    modifyIp BIGINT,
    modifyTime BIGINT
) DEFAULT CHARSET=utf8mb4;

-- ProductService (AbsProduct): types OrganizationService1/2, ExpertService; status -2 pause, -1 stop, 0 apply, 1 normal.
CREATE TABLE IF NOT EXISTS product_service (
    product_service_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    product_service_code VARCHAR(64),
    product_service_name VARCHAR(128),
    product_service_catalog VARCHAR(64),
    product_service_tags VARCHAR(255),
    product_service_type VARCHAR(64),
    product_service_organization BIGINT DEFAULT 0,
    product_service_expert BIGINT DEFAULT 0,
    product_service_supplier VARCHAR(128),
    product_service_unit VARCHAR(64),
    product_service_currency VARCHAR(64),
    product_service_listprice BIGINT,
    product_service_price BIGINT,
    product_service_goods BIGINT,
    product_service_total INT,
    product_service_next_update BIGINT,
    product_service_method INT,
    product_service_demand INT,
    product_service_pay INT,
    product_service_grade INT,
    product_service_systemPriority INT,
    product_service_personalPriority INT,
    product_service_remark TEXT,
    product_service_qrinfo VARCHAR(255),
    product_service_advance INT,
    product_service_period INT,
    product_service_status INT DEFAULT 0,
    product_service_owner BIGINT,
    product_service_country VARCHAR(64),
    product_service_state VARCHAR(64),
    product_service_city VARCHAR(64),
    product_service_street VARCHAR(255),
    modifyIp BIGINT,
    modifyTime BIGINT
) DEFAULT CHARSET=utf8mb4;

-- ProductVirtual (AbsProduct, class missing): the columns of AbsProduct (catalog, tags, type, organization, expert,
-- supplier, unit, currency, listprice, price, total, next update, remark, qrinfo, status, owner) under the prefix
-- product_virtual_, like ProductService. Its goods and type-50 orders take HDWC only, so the currency defaults to HDWC.
CREATE TABLE IF NOT EXISTS product_virtual (
    product_virtual_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    product_virtual_code VARCHAR(64),
    product_virtual_name VARCHAR(128),
    product_virtual_catalog VARCHAR(64),
    product_virtual_tags VARCHAR(255),
    product_virtual_type VARCHAR(64),
    product_virtual_organization BIGINT DEFAULT 0,
    product_virtual_expert BIGINT DEFAULT 0,
    product_virtual_supplier VARCHAR(128),
    product_virtual_unit VARCHAR(64),
    product_virtual_currency VARCHAR(64) DEFAULT 'HDWC',
    product_virtual_listprice BIGINT,
    product_virtual_price BIGINT,
    product_virtual_total INT,
    product_virtual_next_update BIGINT,
    product_virtual_remark TEXT,
    product_virtual_qrinfo VARCHAR(255),
    product_virtual_status INT DEFAULT 0,
    product_virtual_owner BIGINT,
    modifyIp BIGINT,
    modifyTime BIGINT
) DEFAULT CHARSET=utf8mb4;

-- ProductGoods: a price listing of a Product/ProductService/ProductVirtual (objectName, objectId);
-- status -2 pause, -1 stop, 0 apply, 1 release.
CREATE TABLE IF NOT EXISTS product_goods (
    product_goods_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    product_goods_code VARCHAR(64),
    product_goods_name VARCHAR(128),
    product_goods_shortname VARCHAR(128),
    product_goods_objectName VARCHAR(64),
    product_goods_objectId BIGINT,
    product_goods_priceField VARCHAR(64),
    product_goods_currency1 VARCHAR(64),
    product_goods_price1 BIGINT,
    product_goods_currency2 VARCHAR(64),
    product_goods_price2 BIGINT,
    product_goods_start BIGINT,
    product_goods_end BIGINT,
    product_goods_peoples INT,
    product_goods_supplier VARCHAR(128),
    product_goods_organization BIGINT,
    product_goods_expert BIGINT,
    product_goods_remark TEXT,
    product_goods_status INT DEFAULT 0,
    product_goods_owner BIGINT,
    modifyTime BIGINT
) DEFAULT CHARSET=utf8mb4;

-- ProductItem: status -1 stop, 0 cart, 1 deal (paid).
CREATE TABLE IF NOT EXISTS product_item (
    item_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    item_code VARCHAR(64),
    item_name VARCHAR(128),
    item_remark TEXT,
    item_order BIGINT,
    item_discount BIGINT,
    item_order_linkName VARCHAR(64),
    item_order_linkId BIGINT,
    item_goods BIGINT,
    item_goods_linkName VARCHAR(64),
    item_goods_linkId BIGINT,
    item_count INT,
    item_owner BIGINT,
    item_time BIGINT,
    item_status INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

-- ProductOrder: types 10, 20, 21, 30, 31 (services), 40 (product), 50 (virtual product);
-- status -1 cancel, 0 cart, 16 consult, 256 order ... 531, |0x1000 close, |0x8000 complete.
CREATE TABLE IF NOT EXISTS product_order (
    order_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    order_code VARCHAR(64),
    order_name VARCHAR(128),
    order_discount BIGINT,
    order_rebate BIGINT,
    order_remark TEXT,
    order_owner BIGINT,
    order_linkName VARCHAR(64),
    order_linkId BIGINT,
    order_type INT,
    order_contact BIGINT,
    order_subObject VARCHAR(64),
    order_status INT DEFAULT 0,
    time_order BIGINT,
    time_payment BIGINT,
    time_send BIGINT,
    time_send_confirm BIGINT,
    time_apply BIGINT,
    time_return BIGINT,
    time_return_confirm BIGINT,
    time_close BIGINT,
    time_complete BIGINT,
    order_currency1 VARCHAR(64),
    order_amount1 BIGINT,
    order_currency2 VARCHAR(64),
    order_amount2 BIGINT,
    order_provider BIGINT,
    order_expressCode VARCHAR(64),
    order_express BIGINT,
    order_invoice BIGINT,
    modifyTime BIGINT
) DEFAULT CHARSET=utf8mb4;

-- OrderAppraisal: the order form of an appraisal organization's service (type 10).
CREATE TABLE IF NOT EXISTS order_appraisal (
    appraisal_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    appraisal_code VARCHAR(64),
    appraisal_name VARCHAR(128),
    appraisal_contact VARCHAR(128),
    appraisal_phone VARCHAR(255),
    appraisal_email VARCHAR(255),
    appraisal_recommend VARCHAR(128),
    appraisal_urgent INT,
    appraisal_start BIGINT,
    appraisal_end BIGINT,
    appraisal_agreetime INT,
    appraisal_remark TEXT,
    appraisal_remark_secrecy INT,
    appraisal_case TEXT,
    appraisal_case_secrecy INT,
    appraisal_appraisal INT,
    appraisal_mime VARCHAR(255),
    appraisal_length BIGINT,
    appraisal_order BIGINT,
    appraisal_owner BIGINT
) DEFAULT CHARSET=utf8mb4;

-- OrderCooperation: the order form of a cooperation organization's service (types 20, 21).
CREATE TABLE IF NOT EXISTS order_cooperation (
    cooperation_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    cooperation_code VARCHAR(64),
    cooperation_name VARCHAR(128),
    cooperation_contact VARCHAR(128),
    cooperation_phone VARCHAR(255),
    cooperation_email VARCHAR(255),
    cooperation_recommend VARCHAR(128),
    cooperation_start BIGINT,
    cooperation_agreetime INT,
    cooperation_making TEXT,
    cooperation_remark TEXT,
    cooperation_remark_secrecy INT,
    cooperation_order BIGINT,
    cooperation_owner BIGINT
) DEFAULT CHARSET=utf8mb4;

-- OrderExpert: the order form of an expert's service (types 30, 31); same column prefix as Expert, own table.
CREATE TABLE IF NOT EXISTS order_expert (
    expert_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    expert_code VARCHAR(64),
    expert_name VARCHAR(128),
    expert_type VARCHAR(64),
    expert_identification VARCHAR(64),
    expert_sex INT,
    expert_province VARCHAR(64),
    expert_city VARCHAR(64),
    expert_phone VARCHAR(255),
    expert_email VARCHAR(255),
    expert_recommend VARCHAR(128),
    expert_expert BIGINT,
    expert_start BIGINT,
    expert_end BIGINT,
    expert_agreetime INT,
    expert_remark TEXT,
    expert_remark_secrecy INT,
    expert_appraisal INT,
    expert_mime VARCHAR(255),
    expert_length BIGINT,
    expert_discount VARCHAR(64),
    expert_order BIGINT,
    expert_owner BIGINT
) DEFAULT CHARSET=utf8mb4;

-- ProductBalance: status -1 cancel, 0 create, 3 apply, 5 payment, 10 finish.
CREATE TABLE IF NOT EXISTS product_balance (
    product_balance_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    product_balance_code VARCHAR(64),
    product_balance_name VARCHAR(128),
    product_balance_start BIGINT,
    product_balance_end BIGINT,
    product_balance_org BIGINT,
    product_balance_expert BIGINT,
    product_balance_user BIGINT,
    product_balance_payOrg BIGINT,
    product_balance_payUser BIGINT,
    product_balance_payer BIGINT,
    product_balance_total BIGINT,
    product_balance_charge BIGINT,
    product_balance_money BIGINT,
    product_balance_time BIGINT,
    product_balance_status INT DEFAULT 0,
    product_balance_invoice BIGINT,
    product_balance_remark TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS equipment (
    equipment_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    equipment_code VARCHAR(64),
    equipment_name VARCHAR(128),
    equipment_version VARCHAR(255),
    equipment_catalog VARCHAR(64),
    equipment_tag VARCHAR(255),
    equipment_supplier VARCHAR(128),
    equipment_trademark BIGINT,
    equipment_organization BIGINT,
    equipment_price BIGINT,
    equipment_currency VARCHAR(64),
    equipment_unit VARCHAR(64),
    equipment_idle INT,
    equipment_status INT,
    equipment_remark TEXT
) DEFAULT CHARSET=utf8mb4;

-- ExpertEvaluate201705 (Evaluate): rating of a ProductItem of an expert; rows with evaluate_linkId 0 hold the averages.
CREATE TABLE IF NOT EXISTS expert_evaluate201705 (
    evaluate_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    evaluate_code VARCHAR(64),
    evaluate_name VARCHAR(128),
    evaluate_link VARCHAR(64),
    evaluate_linkId BIGINT,
    evaluate_product VARCHAR(64),
    evaluate_productId BIGINT,
    evaluate_seller VARCHAR(64),
    evaluate_sellerId BIGINT,
    evaluate_remark TEXT,
    evaluate_creator BIGINT,
    evaluate_value1 INT,
    evaluate_value2 INT,
    evaluate_value3 INT
) DEFAULT CHARSET=utf8mb4;

-- OrganizationEvaluate201705 (Evaluate): rating of a ProductItem of an organization; value6 is the overall rating.
CREATE TABLE IF NOT EXISTS organization_evaluate201705 (
    evaluate_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    evaluate_code VARCHAR(64),
    evaluate_name VARCHAR(128),
    evaluate_link VARCHAR(64),
    evaluate_linkId BIGINT,
    evaluate_product VARCHAR(64),
    evaluate_productId BIGINT,
    evaluate_seller VARCHAR(64),
    evaluate_sellerId BIGINT,
    evaluate_remark TEXT,
    evaluate_creator BIGINT,
    evaluate_value1 INT,
    evaluate_value2 INT,
    evaluate_value3 INT,
    evaluate_value4 INT,
    evaluate_value5 INT,
    evaluate_value6 INT
) DEFAULT CHARSET=utf8mb4;

-- IbankBank: status -1 stop, 0 apply, 1 valid; the system bank has organization 0 and owner 0 (IbankBank.GetSystemBank);
-- IbankBankOp always fills the name on add.
CREATE TABLE IF NOT EXISTS ibank_bank (
    ibank_bank_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    ibank_bank_code VARCHAR(64),
    ibank_bank_name VARCHAR(128) NOT NULL,
    ibank_bank_status INT DEFAULT 0,
    ibank_bank_organization BIGINT DEFAULT 0,
    ibank_bank_owner BIGINT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

-- IbankCurrency: codes CNY, HDWC; type 0x1 real, 0x10 virtual, 0x100 pseudo; status -1 stop, 0 apply, 1 release.
CREATE TABLE IF NOT EXISTS ibank_currency (
    ibank_currency_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    ibank_currency_code VARCHAR(64),
    ibank_currency_name VARCHAR(128),
    ibank_currency_symbol VARCHAR(64),
    ibank_currency_type INT,
    ibank_currency_status INT DEFAULT 0,
    ibank_currency_bank BIGINT
) DEFAULT CHARSET=utf8mb4;

-- IbankAccount: an account of an organization, an expert, a user or (all three 0) the system; status -1 stop, 0 apply, 1 valid.
CREATE TABLE IF NOT EXISTS ibank_account (
    ibank_account_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    ibank_account_code VARCHAR(64),
    ibank_account_name VARCHAR(128),
    ibank_account_currency VARCHAR(64),
    ibank_account_balance BIGINT,
    ibank_account_bank BIGINT,
    ibank_account_organization BIGINT DEFAULT 0,
    ibank_account_expert BIGINT DEFAULT 0,
    ibank_account_owner BIGINT DEFAULT 0,
    ibank_account_creator BIGINT,
    ibank_account_status INT DEFAULT 0,
    ibank_account_remark TEXT
) DEFAULT CHARSET=utf8mb4;

-- IbankInvoice: types VATSpecial, VATNormal; status -2 invalid, -1 back, 0 info, 5 request, 10 finish;
-- linkId holds the linked ids as "1,2,3"; organization 0 is a private invoice (finance role's list);
-- relation is the id of the copy that is added with the invoice.
CREATE TABLE IF NOT EXISTS ibank_invoice (
    ibank_invoice_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    ibank_invoice_code VARCHAR(64),
    ibank_invoice_name VARCHAR(128),
    ibank_invoice_number VARCHAR(64),
    ibank_invoice_type VARCHAR(64),
    ibank_invoice_vat BIGINT,
    ibank_invoice_maketime BIGINT,
    ibank_invoice_currency VARCHAR(64),
    ibank_invoice_amount BIGINT,
    ibank_invoice_owner BIGINT,
    ibank_invoice_creator BIGINT,
    ibank_invoice_remark TEXT,
    ibank_invoice_status INT DEFAULT 0,
    ibank_invoice_organization BIGINT DEFAULT 0,
    ibank_invoice_linkName VARCHAR(64),
    ibank_invoice_linkId VARCHAR(255),
    ibank_invoice_contact BIGINT,
    ibank_invoice_provider BIGINT,
    ibank_invoice_expressCode VARCHAR(64),
    ibank_invoice_reason VARCHAR(255),
    createTime BIGINT
) DEFAULT CHARSET=utf8mb4;
ALTER TABLE ibank_invoice ADD COLUMN IF NOT EXISTS ibank_invoice_relation BIGINT DEFAULT 0;

-- IbankVoucher: always a pair A/B cross-linked by relation; status -1 stop, 0 apply, 1 paid;
-- method 0 ideal, 1 pseudo, 100.. real, 300.. offline, 400.. online (401 UnionPay, 402 Alipay, 403 WeChat), 500.. net bank.
CREATE TABLE IF NOT EXISTS ibank_voucher (
    ibank_voucher_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    ibank_voucher_code VARCHAR(64),
    ibank_voucher_name VARCHAR(128),
    ibank_voucher_time BIGINT,
    ibank_voucher_remark TEXT,
    ibank_voucher_currency VARCHAR(64),
    ibank_voucher_amount BIGINT,
    ibank_voucher_debit INT,
    ibank_voucher_method INT,
    ibank_voucher_status INT DEFAULT 0,
    ibank_voucher_platform INT,
    ibank_voucher_paytime BIGINT,
    ibank_voucher_relation BIGINT,
    ibank_voucher_creator BIGINT,
    ibank_voucher_organization BIGINT,
    ibank_voucher_expert BIGINT,
    ibank_voucher_owner BIGINT,
    ibank_voucher_account BIGINT,
    ibank_voucher_oppname VARCHAR(128),
    ibank_voucher_opponent BIGINT,
    ibank_voucher_linkName VARCHAR(64),
    ibank_voucher_linkId BIGINT,
    ibank_voucher_number VARCHAR(64),
    ibank_voucher_source VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

-- VATQualification: status -1 invalid, 0 apply, 10 valid; VATQualificationOp searches duplicates by organization and owner (0 = none).
CREATE TABLE IF NOT EXISTS vat_qualification (
    vat_qualification_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    vat_qualification_code VARCHAR(64),
    vat_qualification_name VARCHAR(128),
    vat_qualification_number VARCHAR(64),
    vat_qualification_addr VARCHAR(255),
    vat_qualification_phone VARCHAR(255),
    vat_qualification_bank VARCHAR(128),
    vat_qualification_account VARCHAR(64),
    vat_qualification_status INT DEFAULT 0,
    vat_qualification_owner BIGINT DEFAULT 0,
    vat_qualification_organization BIGINT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

-- Tables of the objects of the packages subject, flow and ftpserver (task d2).

-- Subject (com.cybefen.subject.Subject)
-- subject_date: release time in ms; SubjectOp lists only rows with subject_date <= now and
-- SubjectTransferOp maps an empty date to 0, so a subject without a date is 0; the column is text
-- because old rows hold yyyy, yyyyMMdd or yyyy-MM-dd, which SubjectTransferOp turns into ms.
-- subject_input: the HTML typed in; SubjectServlet.addInfo reads it through the add fields.
CREATE TABLE IF NOT EXISTS subject (
    subject_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    subject_code VARCHAR(64),
    subject_name VARCHAR(128) NOT NULL,
    subject_keywords VARCHAR(255),
    subject_summary TEXT,
    subject_status INT,
    subject_type VARCHAR(64),
    subject_tags VARCHAR(255),
    subject_catalog VARCHAR(64),
    subject_start BIGINT,
    subject_end BIGINT,
    subject_credit BIGINT,
    subject_participate INT,
    subject_recommended INT,
    subject_anti INT,
    subject_listen INT,
    subject_speak INT,
    subject_owner BIGINT,
    subject_author VARCHAR(128),
    subject_url VARCHAR(255),
    subject_group BIGINT,
    subject_date VARCHAR(20) DEFAULT '0',
    subject_input TEXT
) DEFAULT CHARSET=utf8mb4;

-- Document (com.cybefen.subject.Document, class missing); table named by DocumentDBTransfer.
-- doc_status: 0 apply, 1 released, -1 stopped; readers only see released documents.
-- doc_blob: the content; doc_mime/doc_length describe it; doc_path: a link or a file path.
CREATE TABLE IF NOT EXISTS document (
    doc_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    doc_code VARCHAR(64),
    doc_name VARCHAR(128) NOT NULL,
    doc_subject BIGINT,
    doc_author VARCHAR(128),
    doc_keywords VARCHAR(255),
    doc_summary TEXT,
    doc_mime VARCHAR(255),
    doc_status INT DEFAULT 1,
    doc_owner BIGINT,
    doc_path VARCHAR(255),
    doc_blob LONGBLOB,
    doc_length BIGINT
) DEFAULT CHARSET=utf8mb4;

-- Reply (com.cybefen.subject.Reply)
-- reply_name is "<message.reply>:" followed by a subject or document name, so it is longer than a name.
CREATE TABLE IF NOT EXISTS reply (
    reply_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    reply_code VARCHAR(64),
    reply_name VARCHAR(255) NOT NULL,
    reply_summary TEXT,
    reply_remark TEXT,
    reply_status INT,
    reply_owner BIGINT,
    reply_subject BIGINT,
    reply_document BIGINT
) DEFAULT CHARSET=utf8mb4;

-- SubjectTag (com.cybefen.subject.SubjectTag)
-- tag_object: owner object name, SubjectTag.OBJECT_DEFAULT = "default"; tag_type: a word ("report") or 144/145 (send tags).
CREATE TABLE IF NOT EXISTS subject_tag (
    tag_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    tag_code VARCHAR(64),
    tag_name VARCHAR(128) NOT NULL,
    tag_object VARCHAR(64) DEFAULT 'default',
    tag_type VARCHAR(64),
    tag_group BIGINT,
    tag_user BIGINT
) DEFAULT CHARSET=utf8mb4;

-- SubjectCatalog (com.cybefen.subject.SubjectCatalog)
-- SubjectCatalogOp shows the public catalogs as catalog_group=0 AND catalog_user=0.
CREATE TABLE IF NOT EXISTS subject_catalog (
    catalog_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    catalog_code VARCHAR(64),
    catalog_name VARCHAR(128) NOT NULL,
    catalog_object VARCHAR(64) DEFAULT 'default',
    catalog_type VARCHAR(64),
    catalog_group BIGINT DEFAULT 0,
    catalog_user BIGINT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

-- ContentClass (com.cybefen.subject.ContentClass)
CREATE TABLE IF NOT EXISTS content_class (
    class_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    class_code VARCHAR(64) NOT NULL,
    class_name VARCHAR(128) NOT NULL
) DEFAULT CHARSET=utf8mb4;

-- DocFlow (com.cybefen.flow.DocFlow); DocFlow.GetGroupFlows selects doc_flow.*
CREATE TABLE IF NOT EXISTS doc_flow (
    flow_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    flow_code VARCHAR(64),
    flow_name VARCHAR(128) NOT NULL,
    flow_organization BIGINT,
    flow_owner BIGINT,
    flow_store BIGINT,
    flow_remark TEXT
) DEFAULT CHARSET=utf8mb4;

-- FlowStep (com.cybefen.flow.FlowStep); step_action: action command names separated by ";"
CREATE TABLE IF NOT EXISTS flow_step (
    step_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    step_code VARCHAR(64),
    step_name VARCHAR(128) NOT NULL,
    step_flow BIGINT,
    step_group BIGINT,
    step_hour INT,
    step_action VARCHAR(255),
    step_remark TEXT
) DEFAULT CHARSET=utf8mb4;

-- FlowMissive (com.cybefen.flow.FlowMissive)
-- missive_type: 128 report, 129 business, 144 department, 145 unit (FlowMissiveOp forces 128).
-- missive_flow: FlowMissiveOp.FIELD_FLOW, the flow chosen on add (read from the add fields).
-- createTime: FlowMissiveOp orders, searches and shows missives by it.
CREATE TABLE IF NOT EXISTS flow_missive (
    missive_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    missive_code VARCHAR(64) NOT NULL,
    missive_name VARCHAR(128) NOT NULL,
    missive_step BIGINT,
    missive_subject BIGINT,
    missive_owner BIGINT,
    missive_danwei VARCHAR(128),
    missive_nigaoren VARCHAR(128),
    missive_current BIGINT,
    missive_current_users VARCHAR(255),
    missive_current_name VARCHAR(128),
    missive_time BIGINT,
    missive_store BIGINT,
    missive_user BIGINT,
    missive_path VARCHAR(255),
    missive_type INT,
    missive_tags VARCHAR(255),
    missive_speed INT,
    missive_secret INT,
    missive_year INT,
    missive_flow BIGINT,
    createTime BIGINT
) DEFAULT CHARSET=utf8mb4;

-- FtpServer (com.cybefen.ftpserver.FtpServer): its records are the files of the file server,
-- built by FtpServerOp; the table only gives the object its columns and is not written.
-- modifyTime: FtpServerOp puts the file time under this name and sorts by it.
CREATE TABLE IF NOT EXISTS ftp_server (
    ftp_path VARCHAR(255) NOT NULL PRIMARY KEY,
    ftp_name VARCHAR(255),
    ftp_length BIGINT,
    ftp_type INT,
    ftp_owner BIGINT,
    modifyTime BIGINT
) DEFAULT CHARSET=utf8mb4;

-- FtpGroupRight (com.cybefen.ftpserver.FtpGroupRight): ftp_right_group is the group id
-- (1 = everyone, 0 = none), given by the caller; a group has one row per path.
-- ftp_path: RightPermission.FIELD_PATH of the superclass.
CREATE TABLE IF NOT EXISTS ftp_group_right (
    ftp_right_group BIGINT NOT NULL,
    ftp_group_name VARCHAR(128),
    ftp_group_path VARCHAR(255) NOT NULL,
    ftp_group_right INT,
    ftp_path VARCHAR(255),
    PRIMARY KEY (ftp_right_group, ftp_group_path)
) DEFAULT CHARSET=utf8mb4;

-- FtpUserRight (com.cybefen.ftpserver.FtpUserRight): ftp_right_user is the user id, given by the caller;
-- ftp_user_login receives the user id too (FtpUserRightOp.checkInfo).
CREATE TABLE IF NOT EXISTS ftp_user_right (
    ftp_user_login BIGINT,
    ftp_right_user BIGINT NOT NULL,
    ftp_user_name VARCHAR(128),
    ftp_user_path VARCHAR(255) NOT NULL,
    ftp_user_right INT,
    ftp_path VARCHAR(255),
    PRIMARY KEY (ftp_right_user, ftp_user_path)
) DEFAULT CHARSET=utf8mb4;

-- FileSendGroup (com.cybefen.ftpserver.FileSendGroup)
-- file_send_status: 0 deny, 1 failure, 16 wait, 32 ok, 128 accept.
CREATE TABLE IF NOT EXISTS file_send_group (
    file_send_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    file_send_file VARCHAR(255) NOT NULL,
    file_send_path VARCHAR(255),
    file_sender BIGINT,
    file_sender_name VARCHAR(128),
    file_receiver BIGINT,
    file_receiver_name VARCHAR(128),
    file_send_status INT
) DEFAULT CHARSET=utf8mb4;

-- FileSendUser (com.cybefen.ftpserver.FileSendUser); statuses as FileSendGroup.
CREATE TABLE IF NOT EXISTS file_send_user (
    file_send_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    file_send_file VARCHAR(255) NOT NULL,
    file_send_path VARCHAR(255),
    file_sender BIGINT,
    file_sender_name VARCHAR(128),
    file_receiver BIGINT,
    file_receiver_name VARCHAR(128),
    file_send_status INT
) DEFAULT CHARSET=utf8mb4;

-- the content of documents (the platform's blob table of Document)
CREATE TABLE IF NOT EXISTS document_blob (
    doc_id BIGINT PRIMARY KEY,
    doc_blob LONGBLOB
) DEFAULT CHARSET=utf8mb4;
