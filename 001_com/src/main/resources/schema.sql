-- Tables of the objects of 001_com; the platform runs this file at start.

-- Tables of the objects of 001_com (host/device management).

-- site: devices
CREATE TABLE IF NOT EXISTS host_site (
    host_site_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    host_site_code VARCHAR(64) NOT NULL,
    host_site_name VARCHAR(128) NOT NULL,
    host_host_id BIGINT,
    host_site_catalog VARCHAR(64),
    host_site_group BIGINT,
    host_site_tags VARCHAR(255),
    host_site_remark TEXT,
    host_site_status INT,
    host_site_runstatus INT,
    host_site_type INT,
    host_site_ip VARCHAR(64),
    host_site_iptype INT,
    host_site_mac VARCHAR(64),
    host_site_buytime BIGINT,
    host_site_stoptime BIGINT,
    host_site_user BIGINT,
    host_site_supplier VARCHAR(128),
    host_site_contact BIGINT
) DEFAULT CHARSET=utf8mb4;

-- specifications: spec values of a device
CREATE TABLE IF NOT EXISTS host_specifications (
    host_specifications_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    host_specifications_code VARCHAR(64) NOT NULL,
    host_specifications_name VARCHAR(128) NOT NULL,
    host_specifications_site BIGINT,
    host_specifications_type BIGINT,
    host_specifications_value INT,
    host_specifications_remark TEXT
) DEFAULT CHARSET=utf8mb4;

-- event: device events
CREATE TABLE IF NOT EXISTS host_event (
    host_event_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    host_event_code VARCHAR(64) NOT NULL,
    host_event_name VARCHAR(128) NOT NULL,
    host_event_value VARCHAR(255),
    host_event_remark TEXT,
    host_event_time BIGINT,
    host_event_status INT
) DEFAULT CHARSET=utf8mb4;

-- work: runs of a task and their record per device
CREATE TABLE IF NOT EXISTS host_work (
    host_work_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    host_work_code VARCHAR(64) NOT NULL,
    host_work_name VARCHAR(128) NOT NULL,
    host_work_type INT,
    host_work_owner BIGINT,
    host_work_status INT,
    host_work_task BIGINT,
    host_work_error TEXT,
    host_work_start BIGINT,
    host_work_end BIGINT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS work_record (
    work_record_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    work_record_code VARCHAR(64),
    work_record_work BIGINT,
    work_record_site BIGINT,
    work_record_remark TEXT,
    work_record_status INT
) DEFAULT CHARSET=utf8mb4;

-- hostgroup: HostGroup has its own OBJECT "HostGroup" (the group_* columns of Group plus group_type)
CREATE TABLE IF NOT EXISTS host_group (
    group_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    group_code VARCHAR(64) NOT NULL,
    group_name VARCHAR(128) NOT NULL,
    group_type INT,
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

CREATE TABLE IF NOT EXISTS host_member (
    host_member_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    host_member_code VARCHAR(64) NOT NULL,
    host_member_name VARCHAR(128) NOT NULL,
    host_member_right INT,
    host_member_group BIGINT,
    host_member_user BIGINT,
    host_member_creator BIGINT,
    host_member_latest BIGINT
) DEFAULT CHARSET=utf8mb4;

-- script
CREATE TABLE IF NOT EXISTS host_script (
    host_script_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    host_script_code VARCHAR(64) NOT NULL,
    host_script_name VARCHAR(128) NOT NULL,
    host_script_group BIGINT,
    host_script_tag VARCHAR(255),
    host_script_color VARCHAR(64),
    host_script_services VARCHAR(255),
    host_script_status INT,
    host_script_remark TEXT,
    host_script_owner BIGINT,
    host_script_mime VARCHAR(255),
    host_script_length VARCHAR(64)
) DEFAULT CHARSET=utf8mb4;

-- task: tasks, their scripts and their target devices
CREATE TABLE IF NOT EXISTS host_task (
    host_task_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    host_task_code VARCHAR(64) NOT NULL,
    host_task_name VARCHAR(128) NOT NULL,
    host_task_start BIGINT,
    host_task_end BIGINT,
    host_task_time VARCHAR(255),
    host_task_status INT,
    host_task_owner BIGINT,
    host_task_remark TEXT,
    host_task_script BIGINT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS task_script (
    task_script_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    task_script_code VARCHAR(64),
    task_script_task BIGINT,
    task_script_script BIGINT,
    task_script_status INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS task_site (
    task_site_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    task_site_code VARCHAR(64),
    task_site_task BIGINT,
    task_site_site BIGINT,
    task_site_credentials BIGINT,
    task_site_status INT
) DEFAULT CHARSET=utf8mb4;

-- service: no structure class in the tree; columns in the CreateObjectFile style
-- (<object>_<field>), from the callers: TaskSite.task_site_credentials holds a ServiceCredentials id.
CREATE TABLE IF NOT EXISTS host_service (
    host_service_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    host_service_code VARCHAR(64) NOT NULL,
    host_service_name VARCHAR(128) NOT NULL,
    host_service_site BIGINT,
    host_service_port INT,
    host_service_status INT,
    host_service_remark TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS service_credentials (
    service_credentials_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    service_credentials_code VARCHAR(64) NOT NULL,
    service_credentials_name VARCHAR(128) NOT NULL,
    service_credentials_service BIGINT,
    service_credentials_account VARCHAR(64),
    service_credentials_password VARCHAR(255),
    service_credentials_status INT,
    service_credentials_remark TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS service_session (
    service_session_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    service_session_code VARCHAR(64),
    service_session_service BIGINT,
    service_session_credentials BIGINT,
    service_session_user BIGINT,
    service_session_start BIGINT,
    service_session_end BIGINT,
    service_session_status INT,
    service_session_remark TEXT
) DEFAULT CHARSET=utf8mb4;
